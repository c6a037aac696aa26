/*
 * Supplies ProjectEntity rows to an AdapterView, each one a single label reading "CITY - project
 * name". getView reuses the offered convertView and the ProjectViewHolder in its tag, which avoids
 * repeated inflation and findViewById. Both getItem and getView read entries through getProjectAt.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.oku.entity.ProjectEntity;

import java.util.ArrayList;

public class ProjectAdapter extends BaseAdapter {
    Context context;
    ArrayList<ProjectEntity> projects;

    /**
     * Constructor
     * @param context
     * @param projects
     */
    public ProjectAdapter(Context context, ArrayList<ProjectEntity> projects) {
        this.context = context;
        this.projects = projects;
    }

    @Override
    public int getCount() {
        return projects.size();
    }

    @Override
    public Object getItem(int position) {
        return getProjectAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProjectViewHolder holder;

        // A row is inflated only when no recycled view is offered. The holder is then stored as
        // the tag so that later calls can fetch the label directly.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_project_item, parent, false);
            holder = new ProjectViewHolder();
            holder.label = convertView.findViewById(R.id.project_txt);
            convertView.setTag(holder);
        } else {
            holder = (ProjectViewHolder) convertView.getTag();
        }

        ProjectEntity project = getProjectAt(position);

        if (project != null) {
            // The city is upper-cased and joined with " - ", e.g. city "Pune" and name "Green
            // Park" give "PUNE - Green Park".
            holder.label.setText(project.getCity().toUpperCase() + " - " + project.getProjectName());
        }

        return convertView;
    }

    /**
     * Gets the item at a particular index
     * @param index
     * @return
     */
    public ProjectEntity getProjectAt(int index) {
        // An index outside the list makes ArrayList.get throw IndexOutOfBoundsException.
        return projects.get(index);
    }

    static class ProjectViewHolder {
        TextView label;

        private ProjectViewHolder() {}
    }
}
