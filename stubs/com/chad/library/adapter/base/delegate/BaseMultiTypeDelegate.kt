// Stand-in for BRVAH's BaseMultiTypeDelegate, which no registry here serves: it tells a
// BaseDelegateMultiAdapter the view type of each item.
package com.chad.library.adapter.base.delegate

abstract class BaseMultiTypeDelegate<T> {

    abstract fun getItemType(data: List<T>, position: Int): Int
}
