/*
 * Shows the add-task layout as a bottom sheet dialog. It gets the task view model shared through
 * its host activity lazily, so the lookup happens on first access and needs the fragment to be
 * attached at that moment.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.addTask

import android.arch.lifecycle.ViewModelProviders
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.TasksSharedViewModel
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aldevio.android.R

class AddEditTaskFragment : BottomSheetDialogFragment() {
    /**
     * activity!! throws if this is first read before attach or after detach.
     */
    private val sharedViewModel: TasksSharedViewModel by lazy {
        ViewModelProviders.of(activity!!).get(TasksSharedViewModel::class.java)
    }

    private lateinit var rootView: View

    companion object {
        fun newInstance(): AddEditTaskFragment {
            return AddEditTaskFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View  {
        // attachToRoot is false because the dialog adds the returned view itself; rootView keeps a
        // reference to it.
        rootView = inflater.inflate(R.layout.activity_add_task_activitty, container, false)
        return rootView
    }


}
