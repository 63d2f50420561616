/*
 * Models the discover screen as loading, a plugin list, or an error message.
 */
package com.quararex.box.data

// ===== 数据模型 =====

sealed interface DiscoverUiState {
    data object Loading : DiscoverUiState
    data class Success(val plugins: List<UnifiedPluginItem>) : DiscoverUiState
    data class Error(val message: String) : DiscoverUiState
}
