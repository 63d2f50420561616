/*
 * Carries one page of items with the total count and paging parameters.
 */
package com.quararex.box.data

data class PaginatedResult<T>(
    val list: List<T>,
    val total: Int,
    val page: Int,
    val pageSize: Int
)
