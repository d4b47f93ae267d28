/*
 * Lists tasks from the shared view model in a RecyclerView and loads further pages as the user
 * scrolls to the bottom. onCreate sets up buttons, observers and the scroll listener before it
 * asks for the first page, so the first result already has an observer. View model errors show as
 * toasts, and each list result hides the loader and goes to the adapter. An OK result from the
 * add-task screen triggers a filtered reload with empty values.
 */
package com.aldevio.android.Tasks

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.TasksSharedViewModel
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast

import com.aldevio.android.R
import com.aldevio.android.Tasks.addTask.AddTaskActivity

import kotlinx.android.synthetic.main.activity_tasks.*

import org.jetbrains.anko.startActivityForResult

class TasksActivity : AppCompatActivity() {
    /**
     * Scoped to this activity, so fragments that call ViewModelProviders.of(activity) get this
     * same instance.
     */
    private val sharedViewModel: TasksSharedViewModel by lazy {
        ViewModelProviders.of(this).get(TasksSharedViewModel::class.java)
    }

    companion object {
        /**
         * Request code that onActivityResult checks to recognise the add-task screen's result.
         */
        const val ADD_EDIT_REQUEST = 34
    }

    val adapter = TaskAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tasks)
        setNavigation()
        setObservers()
        setListeners()
        initView()
        sharedViewModel.getAllTasks()
    }

    private fun setListeners() {
        val scrollView = findViewById<NestedScrollView>(R.id.nsvContainer)
        // Runs on every scroll change and compares the bottom of the last child with the visible
        // bottom edge.
        scrollView.viewTreeObserver.addOnScrollChangedListener { val view =
            scrollView.getChildAt(scrollView.childCount - 1)
            // Example: child bottom 2000, height 800 and scrollY 1200 give diff 0, which counts as
            // the end.
            val diff: Int = view.bottom - (scrollView.height + scrollView
                .scrollY)
            // if diff is zero, then the bottom has been reached
            if (diff == 0) {
                // Repeated scroll events at the bottom ask for another page only when the view
                // model reports no load in progress.
                if(!sharedViewModel.isLoading())
                sharedViewModel.getAllTasks()
            }
        }
    }

    private fun initView() {
        rvTasks.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvTasks.adapter = adapter
    }

    private fun setObservers() {
        sharedViewModel.observeErrorMessage().observe(this, Observer {
            Toast.makeText(this, it.toString(), Toast.LENGTH_SHORT).show()
        })
        sharedViewModel.observerAllTaskList().observe(this, Observer {
            // Any list result, even an empty one, hides the loader.
            pbLoader.visibility = View.GONE
            adapter.submitList(it)
        })
    }

    private fun setNavigation() {
        fabExit.setOnClickListener {
            finish()
        }
        fabAdd.setOnClickListener {
            openAddExitBottomSheer()
        }
        fabFilter.setOnClickListener {

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks must pass, so cancelling the add screen leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_EDIT_REQUEST) {
            sharedViewModel.getFilteredTasks("","")
        }
    }

    private fun openAddExitBottomSheer() {
        startActivityForResult<AddTaskActivity>(ADD_EDIT_REQUEST)
    }
}
