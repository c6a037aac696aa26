/*
 * Shows project search results, one row per project with its name and city. Tapping a row closes
 * the hosting SearchAreaActivity and posts a "selected" ProjectEvent for that project on
 * BroexApp.eventBus. setProjects swaps in a whole new list and redraws every row.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import `in`.oku.broex.BroexApp
import `in`.oku.broex.SearchAreaActivity
import `in`.oku.entity.ProjectEntity
import `in`.oku.events.ProjectEvent

class ProjectSearchResultAdapter(private val context: Context, private var projects: ArrayList<ProjectEntity>) : RecyclerView.Adapter<ProjectSearchResultAdapter.ProjectViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_region_list_item, parent, false)
        return ProjectViewHolder(view)
    }

    fun getContext(): Context {
        return context
    }

    override fun onBindViewHolder(holder: ProjectViewHolder, position: Int) {
        holder.getNameView()!!.setText(projects.get(position).projectName);
        holder.getCityView()!!.setText(projects.get(position).city);
    }

    override fun getItemCount(): Int {
        return projects.size
    }

    fun getProjects(): ArrayList<ProjectEntity> {
        return projects;
    }

    /**
     * Keeps the given list itself as the adapter's data and redraws all rows.
     */
    fun setProjects(projectEntities: ArrayList<ProjectEntity>) {
        this.projects = projectEntities;
        notifyDataSetChanged();
    }

    inner class ProjectViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * text1 shows the project name and text2 shows the city, both set in onBindViewHolder.
         */
        private var nameView: TextView? = itemView.findViewById(R.id.text1);
        private var cityView: TextView? = itemView.findViewById(R.id.text2);

        init {
            itemView.setOnClickListener(this);
        }

        fun getNameView(): TextView? {
            return nameView;
        }

        fun getCityView(): TextView? {
            return cityView;
        }

        override fun onClick(v: View?) {
            // adapterPosition is -1 when the row has no current position, and the list may have
            // been replaced through setProjects, so out-of-range taps are ignored.
            if ((adapterPosition >= 0) && (adapterPosition < getProjects().size)) {
                (getContext() as SearchAreaActivity).onBackPressed();
                BroexApp.eventBus.post(ProjectEvent("selected", getProjects().get(adapterPosition)));
            }
        }
    }
}
