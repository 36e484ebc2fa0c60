/*
 * Fetches a book SKU feed through the repository and turns it into YLPdfData. The data holds the
 * feed id and title, the src of the first entry whose content type is text/html, and key/value
 * pairs parsed from the term of the category whose scheme ends in the "book?utm" segment. Every
 * outcome comes back as a DataResult. A thrown error becomes Failure with that error, and a
 * missing or empty src becomes Failure with YLDataNotFoundException.
 */
package li.yapp.sdk.features.ebook.domain.usecase

import li.yapp.sdk.core.domain.util.DataResult
import li.yapp.sdk.exception.YLDataNotFoundException
import li.yapp.sdk.features.ebook.data.repository.YLBookReaderRepository
import li.yapp.sdk.features.ebook.domain.entity.YLPdfData

class YLPdfReaderUseCase (
    val repository: YLBookReaderRepository
){

    suspend fun requestBookPages(requestUrl: String): DataResult<YLPdfData> {
        return try {
            val result = repository.requestBookSkuJSON(requestUrl)
            // The category whose scheme ends with "book?utm" carries the query parameters in its term
            val category = result.feed.category.firstOrNull {
                // Splitting on "/" and dropping trailing empty pieces means a scheme ending in "/"
                // is matched on its last non-empty segment.
                val parts = it.scheme.split("\\/".toRegex()).dropLastWhile { part -> part.isEmpty() }
                parts.last() == "book?utm"
            }
            // With no matching category the string is empty, and parseQueryParams then returns an
            // empty list.
            val queryString = category?.term ?: ""
            result.feed.entry.firstOrNull {entry ->
                entry.content._type == "text/html"
            }?.content?._src?.let{src ->
                if(src.isNotEmpty()) {
                    val ylPdfData = YLPdfData(
                        feedId = result.feed.id,
                        feedTitle = result.feed.title,
                        src = src,
                        queryParameters = parseQueryParams(queryString)
                    )
                    // This return leaves requestBookPages itself from inside the inline let, so
                    // the Failure below is skipped.
                    return DataResult.Success(ylPdfData)
                }
            }
            // Reached when there is no text/html entry or its src is null or empty.
            DataResult.Failure(
                throwable = YLDataNotFoundException()
            )
        } catch (e: Throwable) {
            DataResult.Failure(
                throwable = e
            )
        }
    }

    /**
     * Every "?" is removed, not only a leading one, and values are not URL-decoded. For example,
     * "?a=1&b=&c" gives only (a, 1): "b=" has an empty value and "c" has no "=". In "k=v=w" only
     * (k, v) is kept.
     */
    fun parseQueryParams(uri: String): List<Pair<String, String>> {
        val queryList: MutableList<Pair<String, String>> = mutableListOf()
        val parts = uri.replace("?", "").trim().split("&")
        for(item in parts){
            if(!item.contains("=")){
                continue
            }
            val keyValue = item.split("=")
            if(keyValue.count() >= 2 && keyValue[0].isNotEmpty() && keyValue[1].isNotEmpty()){
                queryList.add(Pair(keyValue[0], keyValue[1]))
            }
        }
        return queryList
    }


}
