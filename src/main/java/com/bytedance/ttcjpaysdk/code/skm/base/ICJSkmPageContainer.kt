package com.bytedance.ttcjpaysdk.code.skm.base

/** A page that hosts payee/payer code views; each kind of page adds what it holds. */
interface ICJSkmPageContainer
