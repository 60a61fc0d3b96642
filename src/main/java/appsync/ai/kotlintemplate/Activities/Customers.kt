package appsync.ai.kotlintemplate.Activities

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import appsync.ai.kotlintemplate.Reqs.CustomersReq
import appsync.ai.kotlintemplate.Reqs.CustomersResponseItem


import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
import com.teamup.app_sync.AppSyncChangeNavigationColor
import com.teamup.app_sync.AppSyncKeyboardSettings
import com.teamup.app_sync.AppSyncPleaseWait
import com.teamup.app_sync.AppSyncToast
import com.teamup.app_sync.AppSyncYesNoDialog
import com.teamup.app_sync.R

import app.adapter.CustomerAdapter
import app.network.AppUtils
import app.requests.CustomersLoader
import resources.ResourceIds
import actions.CustomerDeleter

class Customers : AppCompatActivity(), AppSyncYesNoDialog.dialogSayings {
    // variables
    companion object {
        /**
         * This is read in greenSignal when a delete is confirmed. Being lateinit, reading it
         * before anything assigns it throws.
         */
        lateinit var selectedCustomer: CustomersResponseItem
        /**
         * This lives in the companion so another screen can ask for a reload. It is consumed in
         * onResume.
         */
        private var needsRefresh = false
        fun setNeedsRefresh(value: Boolean) {
            needsRefresh = value
        }
    }

    private var page: Int = 0 // increments load more button
    private var fetchedCount: Int = 0
    private var pageLimit: Int = 40

    var hasMore = false
        private set

    private var searchQuery: String = ""

    lateinit var appContext: Context
    lateinit var adapter: CustomerAdapter
    lateinit var list: ArrayList<CustomersResponseItem>


    /**
     * Initialize SwipeRefresh layout to enable pull-to-refresh functionality.
     */
    private fun setupSwipeRefresh() {
        val swipe = findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout)
        swipe.setOnRefreshListener {
            resetAndReload()
        }
    }

    /**
     * Reset pagination, search, and fetch fresh customer data.
     */
    private fun resetAndReload() {
        // Refresh always drops the search and restarts at page 0, so the reply replaces the list.
        page = 0
        searchQuery = ""
        findViewById<EditText>(ResourceIds.searchEdt).text.clear()
        findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = true
        CustomersLoader.INSTANCE.fetchCustomers(appContext, page, "" + searchQuery)
    }

    private fun observeDeleteResponse() {
        CustomerDeleter.deleteResponseLiveData.observe(this) { response ->
            onDeleteResponse(response)
        }
    }

    private fun onDeleteResponse(response: JsonObject?) {
        if (response != null) {
            CustomerDeleter.deleteResponseLiveData.value = null
            AppSyncPleaseWait.stopDialog(appContext)
            // The response is expected to carry both a "message" and a boolean "status" field.
            AppSyncToast.showToast(appContext, "" + response["message"].asString)
            if (response["status"].asBoolean) {
                // A successful delete reloads from page 0 with the search cleared.
                resetAndReload()
            }
        }
    }

    /**
     * Initialize the Add Customer button and handle click navigation.
     */
    private fun setupAddButton() {
        val addButton = findViewById<FloatingActionButton>(ResourceIds.addCustomerFab)
        addButton.setOnClickListener {
            onAddClick(it)
        }
    }



    private fun onAddClick(view: View) {
        AddNewCustomer.Companion.setEditMode(false)
        // Navigate to the AddNewCustomer screen
        AppUtils.openActivity(appContext, AddNewCustomer::class.java)
    }



    /**
     * Fetch customer list and observe the LiveData response.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun loadCustomers() {
        AppSyncPleaseWait.showDialog(appContext, "loading", true)
        findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = true
        // onCustomersLoaded clears and fills this list and then notifies the adapter, so both must
        // exist before any response is delivered.
        list = ArrayList()
        adapter = CustomerAdapter(list)
        findViewById<RecyclerView>(ResourceIds.customersRecycler).layoutManager = LinearLayoutManager(appContext)
        findViewById<RecyclerView>(ResourceIds.customersRecycler).adapter = adapter
        // Fetch initial customer data
        CustomersLoader.INSTANCE.fetchCustomers(appContext, page, "" + searchQuery)

        // This one observer handles every later fetch too (refresh, search, load more, post-delete
        // reload), so those paths call fetchCustomers without observing again.
        CustomersLoader.INSTANCE.customersLiveData.observe(this) { req ->
            onCustomersLoaded(req)
        }
    }

    /**
     * Handle customer list response, update UI, and manage pagination button visibility.
     */
    private fun onCustomersLoaded(req: CustomersReq?) {
        if (req != null) {
            CustomersLoader.INSTANCE.customersLiveData.value = null
            findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false
            AppSyncPleaseWait.stopDialog(appContext)
            // This is counted before the status check, and a missing response list counts as 0,
            // which turns hasMore off.
            fetchedCount = req.customersResponse?.size ?: 0
            findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.GONE

            // A full page of 40 results means more may exist and lets the load-more button appear.
            // For example, 40 fetched sets hasMore true and 25 sets it false. A last page of
            // exactly 40 still sets it true, and the next page then returns 0.
            hasMore = fetchedCount >= pageLimit
            // Page 0 (refresh, new search, first load) replaces the list, and later pages append
            // to it. The list is cleared even when the status is false, which leaves it empty.
            if (page == 0) list.clear()
            if (req.status)
                // Items are added only on a true status.
                list.addAll(req.customersResponse!!)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Initialize load-more button and scroll listeners for pagination.
     */
    private fun setupPagination() {
        // load more related
        findViewById<ExtendedFloatingActionButton>(ResourceIds.loadMoreFab).hide()
        findViewById<RecyclerView>(ResourceIds.customersRecycler).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager =
                        recyclerView.layoutManager as LinearLayoutManager
                    val lastVisibleItemPosition =
                        layoutManager.findLastVisibleItemPosition()

                    // The button is shown only when the last item is reached, it is not already
                    // visible, and the last page was full. With an empty list, itemCount - 1 is
                    // -1, which matches the position reported for no visible item, so only hasMore
                    // keeps the button hidden.
                    if (lastVisibleItemPosition == layoutManager.itemCount - 1 &&
                        findViewById<ExtendedFloatingActionButton>(ResourceIds.loadMoreFab).visibility != View.VISIBLE &&
                        hasMore
                    ) {
                        // User scrolled to the bottom
                        findViewById<ExtendedFloatingActionButton>(ResourceIds.loadMoreFab).show()
                    } else if (lastVisibleItemPosition < layoutManager.itemCount - 1 &&
                        findViewById<ExtendedFloatingActionButton>(ResourceIds.loadMoreFab).visibility != View.GONE
                    ) {
                        findViewById<ExtendedFloatingActionButton>(ResourceIds.loadMoreFab).hide()
                    }
                }
            }
        })
        findViewById<ExtendedFloatingActionButton>(ResourceIds.loadMoreFab).setOnClickListener {
            onLoadMoreClick(it)
        }
    }

    private fun onLoadMoreClick(view: View) {
        AppSyncPleaseWait.showDialog(appContext, "loading more..", true)
        findViewById<ExtendedFloatingActionButton>(ResourceIds.loadMoreFab).hide()
        // The page advances before the fetch, and the current searchQuery is kept, so load more
        // continues a filtered result set.
        page++
        CustomersLoader.INSTANCE.fetchCustomers(appContext, page, "" + searchQuery)
    }


    /**
     * Initialize search bar and its actions.
     * Connects UI elements to their respective listeners.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setupSearch() {
        // 1. Hide search layout initially
        findViewById<LinearLayoutCompat>(ResourceIds.searchLayout).visibility = View.GONE

        // 2. Toggle icon click
        findViewById<ImageView>(ResourceIds.searchToggleImg).setOnClickListener { view ->
            onSearchToggle(view)
        }

        // 3. Search input "Done" key handling
        findViewById<EditText>(ResourceIds.searchEdt).setOnEditorActionListener { view, actionId, event ->
            onSearchEditorAction(view, actionId, event)
        }

        // 4. Manual search button click
        findViewById<ImageView>(ResourceIds.searchImg).setOnClickListener { view ->
            onSearchClick(view)
        }

        // 5. Clear search button click
        findViewById<ImageView>(ResourceIds.reloadImg).setOnClickListener { view ->
            onClearSearchClick(view)
        }
    }

    /**
     * Handles search dialog toggle and UI feedback (icon change).
     * Also triggers search clear and data reload if hiding and query was present.
     */
    private fun onSearchToggle(view: View) {
        // Toggle visibility of the search layout
        findViewById<LinearLayoutCompat>(ResourceIds.searchLayout).visibility =
            if (findViewById<LinearLayoutCompat>(ResourceIds.searchLayout).visibility == View.VISIBLE)
                View.GONE else View.VISIBLE

        // Toggle icon appearance
        if (findViewById<LinearLayoutCompat>(ResourceIds.searchLayout).visibility == View.VISIBLE)
            findViewById<ImageView>(ResourceIds.searchToggleImg).setImageDrawable(appContext.resources.getDrawable(
                R.drawable.wrongcross)) else {
            findViewById<ImageView>(ResourceIds.searchToggleImg).setImageDrawable(appContext.resources.getDrawable(
                smart.tap.rappid.`in`.R.drawable.ic_baseline_search_24))

            // If search had content, reset and hide keyboard
            if (findViewById<EditText>(ResourceIds.searchEdt).text.toString().isNotEmpty()) {
                resetAndReload()
                AppSyncKeyboardSettings.hideKeyBoard(appContext)
            }
        }
    }

    /**
     * Called when the Done key is pressed in the input field.
     * Simulates a click on the search button.
     */
    private fun onSearchEditorAction(
        view: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The Done key goes through the same empty-input check as the search icon.
            findViewById<ImageView>(ResourceIds.searchImg).callOnClick()
            true
        } else {
            false // Not the done action
        }
    }

    /**
     * Called when the search icon is clicked.
     * Validates input and fetches filtered data if not empty.
     */
    private fun onSearchClick(view: View) {
        // Read input value
        searchQuery = findViewById<EditText>(ResourceIds.searchEdt).text.toString()

        // Only search if input is not empty
        if (searchQuery.isNotEmpty()) {
            // A new search restarts at page 0 so its results replace the current list rather than
            // appending to it.
            page = 0
            findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = true
            CustomersLoader.INSTANCE.fetchCustomers(appContext, page, "" + searchQuery)
        } else {
            // Show error prompt for empty search
            findViewById<EditText>(ResourceIds.searchEdt).error = "type something to search"
        }
    }

    /**
     * Called when the clear (reload) icon is clicked.
     * Only reloads if the search field is not empty.
     */
    private fun onClearSearchClick(view: View) {
        // An empty field means the list is already unfiltered, so nothing is reloaded.
        if (findViewById<EditText>(ResourceIds.searchEdt).text.toString().isNotEmpty()) {
            resetAndReload()
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppSyncChangeNavigationColor.change(this)
        setContentView(smart.tap.rappid.`in`.R.layout.activity_customers)
        AppUtils.setupToolbar(this, "Users", findViewById<ImageView>(ResourceIds.go_back_img), findViewById<TextView>(ResourceIds.title_head_txt))
        // This must be set before the setup calls below, which all use appContext.
        this.appContext = this
        // add new User
        setupAddButton()
        // load all Customers
        loadCustomers()
        // swipe to refresh
        setupSwipeRefresh()
        // search
        setupSearch()
        // load more
        setupPagination()
        // observe delete response
        observeDeleteResponse()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppUtils.applyFadeTransition(this)
    }

    override fun onResume() {
        super.onResume()
        if (needsRefresh) {
            // The flag is cleared before reloading so the request is honoured once.
            needsRefresh = false
            resetAndReload()
        }
    }


    override fun redSignal() {}

    override fun redSignal(message: String?) {}

    override fun greenSignal() {}

    /**
     * Deletes the selected customer when the delete dialog is confirmed.
     */
    override fun greenSignal(message: String?) {
        // Only messages containing "delete_customer" start a delete, and a null message throws
        // here.
        if (message!!.contains("delete_customer")) {
            AppSyncPleaseWait.showDialog(appContext, "deleting..", true)
            CustomerDeleter.deleteCustomer(appContext, selectedCustomer.id)
        }
    }
}
