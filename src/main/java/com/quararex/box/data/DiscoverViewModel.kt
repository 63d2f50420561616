/*
 * Drives the plugin discover screen: it fetches app and website plugins page by page, merges them
 * into one grid list, and runs a separate paged search with its own tab. initialize must run
 * first, because it stores the application context used for the plugin cache and starts the first
 * load and the category fetch. Raw per-source lists are kept beside the merged list so loadMore
 * can append and re-merge. currentPage/hasMore and searchPage/searchHasMore track paging.
 * Per-package installed, version, download, installing and uninstalling flags live in maps that
 * callers patch.
 */
package com.quararex.box.data

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 提取分类 ID 的便捷扩展函数，非分类标签返回 0
 */
fun DiscoverTab.categoryId(): Int = (this as? DiscoverTab.Category)?.id ?: 0

class DiscoverViewModel : ViewModel() {
    /**
     * Success carries the same merged list as _allPlugins. Error is set only when the app fetch
     * fails, content is not being kept, and no cached plugins exist.
     */
    private val _uiState = MutableStateFlow<DiscoverUiState>(DiscoverUiState.Loading)
    val uiState: StateFlow<DiscoverUiState> = _uiState.asStateFlow()

    /**
     * Rebuilt from the raw source lists on every successful full load and on every loadMore.
     */
    private val _allPlugins = MutableStateFlow<List<UnifiedPluginItem>>(emptyList())
    val allPlugins: StateFlow<List<UnifiedPluginItem>> = _allPlugins.asStateFlow()

    // 维护各原始来源列表，用于分页/加载更多时重新合并
    private val _allAppPlugins = MutableStateFlow<List<PluginItem>>(emptyList())
    private val _allWebsitePlugins = MutableStateFlow<List<WebsitePluginItem>>(emptyList())

    /**
     * Keyed by package name. markUninstalled stores false, so an absent key and an uninstalled
     * package are distinct.
     */
    private val _installedMap = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val installedMap: StateFlow<Map<String, Boolean>> = _installedMap.asStateFlow()

    /** packageName -> 已安装版本号 */
    private val _installedVersionMap = MutableStateFlow<Map<String, String>>(emptyMap())
    val installedVersionMap: StateFlow<Map<String, String>> = _installedVersionMap.asStateFlow()

    /**
     * A package has an entry only while a non-null progress is set; passing null removes it.
     */
    private val _downloadProgress = MutableStateFlow<Map<String, Int>>(emptyMap())
    val downloadProgress: StateFlow<Map<String, Int>> = _downloadProgress.asStateFlow()

    /**
     * Holds only true values; clearing the flag removes the key.
     */
    private val _installingMap = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val installingMap: StateFlow<Map<String, Boolean>> = _installingMap.asStateFlow()

    private val _uninstallingMap = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val uninstallingMap: StateFlow<Map<String, Boolean>> = _uninstallingMap.asStateFlow()

    /**
     * True only while a keepContent load runs over an existing Success list. refresh and loadMore
     * refuse to start while it is set.
     */
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * Holds only categories whose status is 1, and stays unchanged if the fetch fails.
     */
    private val _categories = MutableStateFlow<List<PluginCategory>>(emptyList())
    val categories: StateFlow<List<PluginCategory>> = _categories.asStateFlow()

    /** 全部 tab 的真实总条数（app total + website total） */
    private val _allPluginsTotal = MutableStateFlow(0)
    /**
     * Updated only by loads with category 0, so it keeps the All tab's figure while another tab is
     * shown.
     */
    val allPluginsTotal: StateFlow<Int> = _allPluginsTotal.asStateFlow()

    private val _selectedTab = MutableStateFlow<DiscoverTab>(DiscoverTab.All)
    val selectedTab: StateFlow<DiscoverTab> = _selectedTab.asStateFlow()

    // 分页相关
    private var currentPage = 1
    /**
     * False only when both the app side and the website side are exhausted. Every successful
     * network load in loadPlugins resets it.
     */
    private var hasMore = true
    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()

    // 搜索相关
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _searchResults = MutableStateFlow<List<UnifiedPluginItem>>(emptyList())
    val searchResults: StateFlow<List<UnifiedPluginItem>> = _searchResults.asStateFlow()

    private val _isSearchLoading = MutableStateFlow(false)
    val isSearchLoading: StateFlow<Boolean> = _isSearchLoading.asStateFlow()

    // 搜索分页
    private var searchPage = 1
    /**
     * Follows the same rule as hasMore for search results; a failed search or failed search page
     * sets it to false.
     */
    private var searchHasMore = true
    private val _isSearchLoadingMore = MutableStateFlow(false)
    val isSearchLoadingMore: StateFlow<Boolean> = _isSearchLoadingMore.asStateFlow()

    // 搜索结果的 Tab（独立于发现页的 Tab）
    private val _searchSelectedTab = MutableStateFlow<DiscoverTab>(DiscoverTab.All)
    val searchSelectedTab: StateFlow<DiscoverTab> = _searchSelectedTab.asStateFlow()

    /**
     * Set on the first initialize call, so later calls neither refetch nor replace appContext.
     */
    private var isInitialized = false
    /**
     * Holds the application context, so the ViewModel does not keep an Activity alive. While it is
     * null, loadPlugins neither saves nor reads the plugin cache.
     */
    private var appContext: Context? = null

    /**
     * 初始化数据加载。只在首次调用时执行，后续调用忽略。
     */
    fun initialize(context: Context) {
        if (isInitialized) return
        isInitialized = true
        appContext = context.applicationContext
        loadPlugins()
        loadCategories()
    }

    private fun loadCategories() {
        // Any failure is swallowed and leaves the previous categories, which are empty on the
        // first run.
        viewModelScope.launch {
            try {
                val list = fetchCategories()
                _categories.value = list.filter { it.status == 1 }
            } catch (_: Exception) {
                // 分类获取失败不影响主流程
            }
        }
    }

    /**
     * 加载插件列表。
     * @param categoryId 分类 ID，0 表示全部
     * @param keepContent 是否保留现有内容（为 true 且已有数据时不展示全屏 Loading）
     */
    fun loadPlugins(categoryId: Int = 0, keepContent: Boolean = false) {
        viewModelScope.launch {
            // 保留内容且已有数据时，不切换到 Loading 状态
            val shouldKeepContent = keepContent && _uiState.value is DiscoverUiState.Success
            if (shouldKeepContent) {
                _isRefreshing.value = true
            } else {
                _uiState.value = DiscoverUiState.Loading
            }
            try {
                // An exception here jumps to the catch block, whereas website failures are
                // absorbed just below.
                val appResult = fetchOnlinePlugins(page = 1, categoryId = categoryId)
                // 网站插件获取失败时按空结果处理
                val websiteResult = try {
                    fetchWebsitePlugins(page = 1, categoryId = categoryId)
                } catch (_: Exception) {
                    // An empty list makes the website side count as exhausted in the hasMore
                    // check.
                    PaginatedResult<WebsitePluginItem>(emptyList(), 0, 1, 10)
                }

                val plugins = appResult.list
                val websites = websiteResult.list
                _allAppPlugins.value = plugins
                _allWebsitePlugins.value = websites

                // 仅全部 Tab 保存缓存和更新真实总条数
                if (categoryId == 0) {
                    // Sums both sources' server totals, not the sizes of the first pages.
                    _allPluginsTotal.value = appResult.total + websiteResult.total
                    // Only the All tab's app plugins are cached; website plugins are never saved.
                    appContext?.let { PluginCacheManager.saveCache(it, plugins) }
                }

                // The installed maps are rebuilt for these apps before the new list is published.
                updateInstalledState(plugins)
                val gridPlugins = mergeByPage(plugins, websites)
                _allPlugins.value = gridPlugins
                _uiState.value = DiscoverUiState.Success(gridPlugins)

                currentPage = 1
                // Example: apps 10 of total 25 with websites 4 of total 4 leave the app side open,
                // so hasMore is true. Apps 10 of total 10 would make it false.
                hasMore = !(plugins.let { it.isEmpty() || it.size >= appResult.total }
                    && websites.let { it.isEmpty() || it.size >= websiteResult.total })
            } catch (e: Exception) {
                // 保留内容时失败则保持原有列表，不切换为 Error
                if (shouldKeepContent) return@launch
                // A kept-content failure has already returned, yet finally still runs and clears
                // isRefreshing. Here a full load falls back to the cached app plugins.
                val cached = appContext?.let { PluginCacheManager.loadCache(it) }
                if (cached.isNullOrEmpty()) {
                    _uiState.value = DiscoverUiState.Error(e.message ?: "未知错误")
                } else {
                    _allAppPlugins.value = cached
                    updateInstalledState(cached)
                    // The fallback shows cached apps only, in stored order, without page merging.
                    // currentPage and hasMore keep their earlier values.
                    _allPlugins.value = cached.map { it.toUnified() }
                    _uiState.value = DiscoverUiState.Success(_allPlugins.value)
                }
            } finally {
                if (shouldKeepContent) _isRefreshing.value = false
            }
        }
    }

    /**
     * 下拉刷新
     */
    fun refresh() {
        // Reloads the selected tab's category; a call made during a refresh is ignored.
        if (!_isRefreshing.value) {
            loadPlugins(keepContent = true, categoryId = _selectedTab.value.categoryId())
        }
    }

    /**
     * 加载更多
     */
    fun loadMore() {
        // Refuses while a page or a refresh is loading, after the last page, and whenever no
        // Success list is shown.
        if (_isLoadingMore.value || _isRefreshing.value || !hasMore) return
        if (_uiState.value !is DiscoverUiState.Success) return

        viewModelScope.launch {
            _isLoadingMore.value = true
            try {
                val nextPage = currentPage + 1
                val catId = _selectedTab.value.categoryId()
                val appResult = fetchOnlinePlugins(page = nextPage, categoryId = catId)
                val websiteResult = try {
                    fetchWebsitePlugins(page = nextPage, categoryId = catId)
                } catch (_: Exception) {
                    PaginatedResult<WebsitePluginItem>(emptyList(), 0, nextPage, 10)
                }

                // New pages are appended to the raw lists and the whole grid is re-merged, so
                // earlier items keep their page slots.
                val allApps = _allAppPlugins.value + appResult.list
                val allWebsites = _allWebsitePlugins.value + websiteResult.list
                _allAppPlugins.value = allApps
                _allWebsitePlugins.value = allWebsites

                updateInstalledState(allApps)
                val gridPlugins = mergeByPage(allApps, allWebsites)
                _allPlugins.value = gridPlugins
                _uiState.value = DiscoverUiState.Success(gridPlugins)

                // Advanced only on success. A failure instead sets hasMore to false, which blocks
                // loadMore until the next successful loadPlugins.
                currentPage = nextPage
                // Compares accumulated sizes with totals: after page 3, 25 apps of total 25 mark
                // the app side done.
                hasMore = !(appResult.list.let { it.isEmpty() || allApps.size >= appResult.total }
                    && websiteResult.list.let { it.isEmpty() || allWebsites.size >= websiteResult.total })
            } catch (_: Exception) {
                // 加载更多失败不影响现有列表
                hasMore = false
            }
            // Cleared after both success and failure, because the catch does not rethrow.
            _isLoadingMore.value = false
        }
    }

    /**
     * 将 APP 和 WEBSITE 插件列表按"每页一个来源、交替排列"的方式合并。
     *
     * 示例（pageSize=10）：
     *   第 1 页: app[0..10), website[0..10)
     *   第 2 页: app[10..20), website[10..20)
     */
    private fun mergeByPage(
        appPlugins: List<PluginItem>,
        websitePlugins: List<WebsitePluginItem>,
        pageSize: Int = 10,
    ): List<UnifiedPluginItem> {
        // Example: 15 apps and 4 websites give 10 apps, then 4 websites, then 5 apps. The loop
        // stops once the offset passes both sizes, so two empty lists give an empty result.
        val result = mutableListOf<UnifiedPluginItem>()
        var page = 1
        while (true) {
            val offset = (page - 1) * pageSize
            val appEnd = offset + pageSize
            val webEnd = offset + pageSize
            if (offset >= appPlugins.size && offset >= websitePlugins.size) break
            if (offset < appPlugins.size) {
                val sliceEnd = minOf(appEnd, appPlugins.size)
                result.addAll(appPlugins.subList(offset, sliceEnd).map { it.toUnified() })
            }
            if (offset < websitePlugins.size) {
                val sliceEnd = minOf(webEnd, websitePlugins.size)
                result.addAll(websitePlugins.subList(offset, sliceEnd).map { it.toUnified() })
            }
            page++
        }
        return result
    }

    /**
     * 切换 Tab 并加载对应分类的插件
     */
    fun setSelectedTab(tab: DiscoverTab) {
        // Reselecting the current tab does nothing. With a Success list shown, the old grid stays
        // while the new category loads and remains if that load fails.
        if (_selectedTab.value == tab) return
        _selectedTab.value = tab
        loadPlugins(categoryId = tab.categoryId(), keepContent = true)
    }

    private suspend fun updateInstalledState(appPlugins: List<PluginItem>) {
        // The per-package lookups run on the IO dispatcher.
        withContext(Dispatchers.IO) {
            val installedMap = appPlugins.associate { plugin ->
                plugin.packageName to isPluginInstalled(plugin.packageName)
            }
            // Replaces the whole map, which drops markInstalled entries for packages outside
            // appPlugins.
            _installedMap.value = installedMap
            val installedVersionMap = appPlugins.associate { plugin ->
                plugin.packageName to (getInstalledVersion(plugin.packageName) ?: "")
            }.filter { it.value.isNotEmpty() }
            _installedVersionMap.value = installedVersionMap
        }
    }

    fun refreshInstalledState() {
        // Rechecks only the raw app list; website plugins have no installed state here.
        viewModelScope.launch { updateInstalledState(_allAppPlugins.value) }
    }

    fun setDownloadProgress(packageName: String, progress: Int?) {
        // Example: ("a", 40) stores a→40, and a later ("a", null) removes a.
        _downloadProgress.value = if (progress != null)
            _downloadProgress.value + (packageName to progress)
        else
            _downloadProgress.value - packageName
    }

    fun setInstalling(packageName: String, installing: Boolean) {
        _installingMap.value = if (installing)
            _installingMap.value + (packageName to true)
        else
            _installingMap.value - packageName
    }

    fun setUninstalling(packageName: String, uninstalling: Boolean) {
        _uninstallingMap.value = if (uninstalling)
            _uninstallingMap.value + (packageName to true)
        else
            _uninstallingMap.value - packageName
    }

    fun markInstalled(packageName: String, versionName: String) {
        // Patches the maps directly without a lookup; the next updateInstalledState overwrites
        // them.
        _installedMap.value = _installedMap.value + (packageName to true)
        _installedVersionMap.value = _installedVersionMap.value + (packageName to versionName)
    }

    fun markUninstalled(packageName: String) {
        _installedMap.value = _installedMap.value + (packageName to false)
        _installedVersionMap.value = _installedVersionMap.value - packageName
    }

    // ── 搜索 ──────────────────────────────────────

    /** 更新搜索关键词 */
    fun setSearchQuery(query: String) {
        // Only stores the query; search must be called separately to fetch results.
        _searchQuery.value = query
    }

    /** 切换搜索结果 Tab */
    fun setSearchSelectedTab(tab: DiscoverTab) {
        if (_searchSelectedTab.value == tab) return
        // Switching tabs reruns search with the stored query, not any text that was never saved.
        _searchSelectedTab.value = tab
        // 切换 Tab 后用当前关键词重新搜索
        search(_searchQuery.value)
    }

    /**
     * 执行搜索。关键词为空时返回发现页列表。
     */
    fun search(keyword: String) {
        // Replaces the search results with page 1. A blank keyword lists the tab's category
        // instead of searching.
        viewModelScope.launch {
            _isSearchLoading.value = true
            try {
                val catId = _searchSelectedTab.value.categoryId()
                val appResult = if (keyword.isBlank()) {
                    fetchOnlinePlugins(page = 1, categoryId = catId)
                } else {
                    searchOnlinePlugins(keyword = keyword, page = 1, categoryId = catId)
                }
                // 网站插件获取失败时按空结果处理
                val websiteResult = try {
                    if (keyword.isBlank()) {
                        fetchWebsitePlugins(page = 1, categoryId = catId)
                    } else {
                        searchWebsitePlugins(keyword = keyword, page = 1, categoryId = catId)
                    }
                } catch (_: Exception) {
                    PaginatedResult<WebsitePluginItem>(emptyList(), 0, 1, 10)
                }
                // 关键词为空时更新安装状态（仅 APP 类型）
                if (keyword.isBlank()) {
                    // Overwrites the shared installed maps, which the discover page also reads,
                    // with this list's apps.
                    updateInstalledState(appResult.list)
                }
                // Apps come first, then websites; unlike the grid, search results are not merged
                // page by page.
                val combined = appResult.list.map { it.toUnified() } + websiteResult.list.map { it.toUnified() }
                _searchResults.value = combined
                searchPage = 1
                searchHasMore = !(appResult.list.let { it.isEmpty() || it.size >= appResult.total }
                    && websiteResult.list.let { it.isEmpty() || it.size >= websiteResult.total })
            } catch (_: Exception) {
                // Any app-side failure empties the results and stops paging.
                _searchResults.value = emptyList()
                searchHasMore = false
            }
            _isSearchLoading.value = false
        }
    }

    /**
     * 搜索加载更多
     */
    fun searchLoadMore() {
        // Not started while page 1 of a search is loading or when no page remains.
        if (_isSearchLoadingMore.value || !searchHasMore || _isSearchLoading.value) return
        viewModelScope.launch {
            _isSearchLoadingMore.value = true
            try {
                val nextPage = searchPage + 1
                // Uses the stored query rather than the keyword passed to search, so the two must
                // match for pages to line up.
                val keyword = _searchQuery.value
                val catId = _searchSelectedTab.value.categoryId()
                val appResult = if (keyword.isBlank()) {
                    fetchOnlinePlugins(page = nextPage, categoryId = catId)
                } else {
                    searchOnlinePlugins(keyword = keyword, page = nextPage, categoryId = catId)
                }
                // 网站插件获取失败时按空结果处理
                val websiteResult = try {
                    if (keyword.isBlank()) {
                        fetchWebsitePlugins(page = nextPage, categoryId = catId)
                    } else {
                        searchWebsitePlugins(keyword = keyword, page = nextPage, categoryId = catId)
                    }
                } catch (_: Exception) {
                    PaginatedResult<WebsitePluginItem>(emptyList(), 0, nextPage, 10)
                }
                val newAppItems = appResult.list.map { it.toUnified() }
                val newWebsiteItems = websiteResult.list.map { it.toUnified() }
                val newItems = newAppItems + newWebsiteItems
                val combined = _searchResults.value + newItems
                _searchResults.value = combined
                searchPage = nextPage
                // Counts run over all accumulated results by type: with 20 apps of total 20, the
                // app side is done.
                val totalApps = combined.count { it.type == PluginType.APP }
                val totalWebsites = combined.count { it.type == PluginType.WEBSITE }
                searchHasMore = !(appResult.list.let { it.isEmpty() || totalApps >= appResult.total }
                    && websiteResult.list.let { it.isEmpty() || totalWebsites >= websiteResult.total })
            } catch (_: Exception) {
                // A failed page stops further search paging until the next search succeeds.
                searchHasMore = false
            }
            _isSearchLoadingMore.value = false
        }
    }

    // ── 筛选辅助方法 ──

    /** 获取当前显示的插件列表（发现页） */
    fun getFilteredPlugins(): List<UnifiedPluginItem> {
        // Returns the merged grid as it is; no filter is applied.
        return _allPlugins.value
    }

    /** 获取当前显示的搜索结果 */
    fun getFilteredSearchResults(): List<UnifiedPluginItem> {
        return _searchResults.value
    }
}
