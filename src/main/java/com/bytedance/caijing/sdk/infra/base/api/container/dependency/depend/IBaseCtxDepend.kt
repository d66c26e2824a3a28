package com.bytedance.caijing.sdk.infra.base.api.container.dependency.depend

/**
 * Marker of a dependency that a page or card puts into its context (see ICJContextProvider), keyed
 * by its interface class.
 */
interface IBaseCtxDepend
