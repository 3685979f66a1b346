package com.dalvovel.net.trek.ads

import com.dalvovel.net.dto.TrekJsonObject

/**
 * The class that contains a set of parameter values to load a [TrekNativeAd].
 * @property build the [Builder] object.
 */
class TrekAdRequest(private val build: Builder) {
    /**
     * Defines the category of context.
     */
    val category: String get() = build.category

    /**
     * Defines the key-value pairs for webpage-level targeting which can be used in the Demand Side Platform (DSP) portal.
     */
    val meta: TrekJsonObject get() = build.meta

    /**
     * Only revealed for disclosing with the parameter values in another platform.
     */
    val mediationVersion: String get() = build.mediationVersion

    /**
     * Only revealed for disclosing with the parameter values in another platform.
     */
    val mediationVersionCode: Int get() = build.mediationVersionCode

    /**
     * Defines the URI of the web page.
     */
    val contentUrl: String get() = build.contentUrl

    /**
     * Defines the title of the web page.
     */
    val contentTitle: String get() = build.contentTitle

    /**
     * Builds the [TrekAdRequest].
     */
    class Builder {
        /**
         * Unset fields keep these defaults: empty strings, an empty TrekJsonObject and a code of
         * 0. TrekAdLoader places them in the ad request as they are.
         */
        internal var category: String = ""
        internal var meta: TrekJsonObject = TrekJsonObject()
        internal var mediationVersion: String = ""
        internal var mediationVersionCode: Int = 0
        internal var contentUrl: String = ""
        internal var contentTitle: String = ""

        /**
         * Sets category of content.
         * @see [category]
         */
        fun setCategory(category: String) = apply {
            // No setter checks its input, so an empty or unusual value is stored and sent as
            // given.
            this.category = category
        }

        /**
         * Sets the URL of providers's web page.
         * @see [contentUrl]
         */
        fun setContentUrl(contentUrl: String) = apply {
            this.contentUrl = contentUrl
        }

        /**
         * Sets the title of providers's web page.
         * @see [contentTitle]
         */
        fun setContentTitle(contentTitle: String) = apply {
            this.contentTitle = contentTitle
        }

        /**
         * Sets webpage-level targeting.
         * @see [meta]
         */
        fun setMeta(meta: TrekJsonObject) = apply { this.meta = meta }

        /**
         * Sets mediation version for the convenience of mobile app developer.
         * @see [mediationVersion]
         */
        fun setMediationVersion(mediationVersion: String) = apply {
            this.mediationVersion = mediationVersion
        }

        /**
         * Sets mediation version code for the convenience of mobile app developer.
         * @see [mediationVersionCode]
         */
        fun setMediationVersionCode(mediationVersionCode: Int) = apply {
            this.mediationVersionCode = mediationVersionCode
        }

        /**
         * Creates the [TrekAdRequest] with the current configuration.
         */
        fun build(): TrekAdRequest {
            // The request keeps this builder, not a snapshot. Its getters read the builder on
            // every access, so a setter called after build() also changes requests already built.
            return TrekAdRequest(this)
        }
    }
}
