/*
 * Shows ProjectEntity items as rows that display only the project name, and reports a tapped row
 * on BroexApp's event bus. RecyclerView calls onCreateViewHolder and onBindViewHolder, which
 * forward to the typed createRecommendedViewHolder and bindViewHolder. Each holder registers
 * itself as its row's click listener and looks up the project by its current adapter position when
 * clicked. The adapter stores the caller's list reference, so later changes to that list need a
 * notify call before the rows match it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.oku.broex.BroexApp;
import in.oku.entity.ProjectEntity;
import in.oku.events.ProjectEvent;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ProjectRecommendationAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<ProjectEntity> projects;

    public ProjectRecommendationAdapter(Context context, ArrayList<ProjectEntity> projects) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(projects, "projects");

        this.context = context;
        this.projects = projects;
    }

    public final ArrayList<ProjectEntity> getProjects() {
        return this.projects;
    }

    public RecommendedViewHolder createRecommendedViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // The row is inflated with the adapter's own context and attachToRoot false, so
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.active_project_recommend_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return new RecommendedViewHolder(view);
    }

    public void bindViewHolder(RecommendedViewHolder viewHolder, int position) {
        Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
        TextView titleView = viewHolder.getTitleView();
        // If findViewById found no view with the title id, the holder's field is null and
        // Intrinsics.throwNpe aborts the bind.
        if (titleView == null) {
            Intrinsics.throwNpe();
        }

        ProjectEntity project = this.projects.get(position);
        Intrinsics.checkExpressionValueIsNotNull(project, "projects[position]");
        titleView.setText(project.getProjectName());
    }

    @Override
    public int getItemCount() {
        return this.projects.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates RecommendedViewHolder and
        // there is a single view type.
        this.bindViewHolder((RecommendedViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder) this.createRecommendedViewHolder(parent, viewType);
    }

    /**
     * This is an inner (non-static) class so that onClick can reach the enclosing adapter's
     * projects list.
     */
    public final class RecommendedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;

        public final TextView getTitleView() {
            return this.titleView;
        }

        public RecommendedViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            this.titleView = (TextView) itemView.findViewById(R.id.recommended_project_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder that is not bound to an item posts no event.
            if (this.getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Posts an event tagged "recommended" with the project at the holder's current
                // position. That position can differ from the one it was bound at if items have
                // moved since.
                BroexApp.eventBus.post(new ProjectEvent("recommended", ProjectRecommendationAdapter.this.getProjects().get(this.getAdapterPosition())));
            }

        }
    }
}
