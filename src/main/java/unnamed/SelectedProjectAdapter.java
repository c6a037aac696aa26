/*
 * Shows a list of projects in a RecyclerView with two kinds of row, chosen per position by
 * getItemViewType; onCreateViewHolder switches on that type to inflate the matching layout and
 * holder. onBindViewHolder fills only project rows, with the name and a red delete background.
 * Both holders read the adapter's shared projects list at click time and post a ProjectEvent for
 * the clicked entry on the app event bus, so the list and the adapter positions must stay in step.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.oku.broex.BroexApp;
import in.oku.entity.ProjectEntity;
import in.oku.events.ProjectEvent;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adapter for a list of projects; entries whose id is 0 use a separate plain layout.
 */
public final class SelectedProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * This is the caller's own list, not a copy. getProjects hands it to the holders, so the
     * caller's changes show here after a notify.
     */
    private ArrayList<ProjectEntity> projects;
    /**
     * View-type codes: 1 marks a project with a nonzero id and 2 an entry with id 0.
     * getItemViewType returns them and onCreateViewHolder switches on them.
     */
    private final int typeProject;
    private final int typeButton;

    public SelectedProjectAdapter(Context context, ArrayList<ProjectEntity> projects) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(projects, "projects");

        this.typeProject = 1;
        this.typeButton = 2;
        this.context = context;
        this.projects = projects;
    }

    public final ArrayList<ProjectEntity> getProjects() {
        return this.projects;
    }

    public final int getTypeProject() {
        return this.typeProject;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = (View) null;
        RecyclerView.ViewHolder holder;
        if (viewType == this.typeProject) {
            view = LayoutInflater.from(this.context).inflate(R.layout.active_project_item, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            holder = (RecyclerView.ViewHolder) (new ProjectViewHolder(view));
        } else if (viewType == this.typeButton) {
            view = LayoutInflater.from(this.context).inflate(R.layout.add_project_item, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            holder = (RecyclerView.ViewHolder) (new PlainProjectViewHolder(view));
        } else {
            // getItemViewType produces no other type. If one arrives, throwNpe throws a
            // NullPointerException and the next line never runs.
            Intrinsics.throwNpe();
            holder = (RecyclerView.ViewHolder) (new ProjectViewHolder(view));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
        // Plain rows get no binding and keep their inflated layout. The cast below holds because a
        // type-1 position always gets a ProjectViewHolder from onCreateViewHolder.
        if (this.getItemViewType(position) == this.typeProject) {
            TextView titleView = ((ProjectViewHolder) viewHolder).getTitleView();
            // A layout without the title id leaves the field null, so this throws instead of
            // binding.
            if (titleView == null) {
                Intrinsics.throwNpe();
            }

            ProjectEntity project = this.projects.get(position);
            Intrinsics.checkExpressionValueIsNotNull(project, "projects[position]");
            titleView.setText(project.getProjectName());
            LinearLayout deleteLayout = ((ProjectViewHolder) viewHolder).getDeleteLayout();
            if (deleteLayout == null) {
                Intrinsics.throwNpe();
            }

            deleteLayout.setBackgroundResource(R.drawable.remove_project_red_bg);
        }

    }

    @Override
    public int getItemCount() {
        return this.projects.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a project with id 42 gives type 1 and an active_project_item row, while id 0
        // gives type 2 and an add_project_item row.
        ProjectEntity project = this.projects.get(position);
        Intrinsics.checkExpressionValueIsNotNull(project, "projects[position]");
        int type;
        if (project.getId() != 0) {
            type = this.typeProject;
        } else {
            type = this.typeButton;
        }

        return type;
    }

    /**
     * Holder for a project row; a click on its delete layout posts a "deleted" event.
     */
    public final class ProjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private ImageView iconView;

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final LinearLayout getDeleteLayout() {
            return this.deleteLayout;
        }

        private LinearLayout deleteLayout;

        public ProjectViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            this.titleView = (TextView) itemView.findViewById(R.id.active_project_title);
            this.iconView = (ImageView) itemView.findViewById(R.id.project_icon);
            this.deleteLayout = (LinearLayout) itemView.findViewById(R.id.delete_layout);
            LinearLayout layout = this.deleteLayout;
            if (layout != null) {
                // Only the delete area listens, so taps elsewhere on a project row do nothing. If
                // the layout lacks that area, the row has no click action at all.
                layout.setOnClickListener(this);
            }

        }

        @Override
        public void onClick(View v) {
            // -1 is RecyclerView.NO_POSITION, which is returned while the holder is not tied to a
            // row, for example during a pending removal; get(-1) would throw.
            if (this.getAdapterPosition() != -1) {
                // The entry is looked up at click time, so after insertions or removals it is the
                // entry now at this row, not the one first bound.
                BroexApp.eventBus.post(new ProjectEvent("deleted", SelectedProjectAdapter.this.getProjects().get(this.getAdapterPosition())));
            }

        }
    }

    /**
     * Holder for an entry without a project id; a click posts an event for its item.
     */
    public final class PlainProjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public PlainProjectViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            // The whole row is clickable here, unlike project rows.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // This holder is built only for type 2, so the empty action is the branch that
            // normally runs. Unbound holders (-1) are skipped.
            if (this.getAdapterPosition() == -1) {
                return;
            }
            if (SelectedProjectAdapter.this.getItemViewType(this.getAdapterPosition()) == SelectedProjectAdapter.this.getTypeProject()) {
                BroexApp.eventBus.post(new ProjectEvent("deleted", SelectedProjectAdapter.this.getProjects().get(this.getAdapterPosition())));
            } else {
                BroexApp.eventBus.post(new ProjectEvent("", SelectedProjectAdapter.this.getProjects().get(this.getAdapterPosition())));
            }

        }
    }
}
