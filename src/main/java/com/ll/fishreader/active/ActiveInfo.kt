/*
 * Holds one notice's fields as mutable, nullable properties. description and link are read-only
 * views of content and url, so they change whenever those do.
 */
package com.ll.fishreader.active

/**
 * What the reading-card notification and the notice card show. The notice reads content and url
 * under the names description and link.
 */
class ActiveInfo(
        var type: String? = null,
        var title: String? = null,
        var content: String? = null,
        var url: String? = null,
        var buttonText: String? = null,
        var imageUrl: String? = null,
        var visitable: Boolean = false,
        var from: String? = null
) {
    val description: String?
        get() = content

    val link: String?
        get() = url

    /**
     * Overwrites all eight fields in place, so code holding this instance sees the other notice's
     * values without taking a new object.
     */
    fun copyFrom(other: ActiveInfo) {
        type = other.type
        title = other.title
        content = other.content
        url = other.url
        buttonText = other.buttonText
        imageUrl = other.imageUrl
        visitable = other.visitable
        from = other.from
    }
}
