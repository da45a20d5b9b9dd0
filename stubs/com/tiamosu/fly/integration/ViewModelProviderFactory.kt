// Stand-in for com.tiamosu.fly (not served by any registry here): a ViewModelProvider.Factory that
// creates the ViewModel through the public constructor whose parameters match the given arguments.
package com.tiamosu.fly.integration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelProviderFactory(private vararg val arguments: Any) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val constructor = modelClass.constructors.firstOrNull { constructor ->
            val types = constructor.parameterTypes
            types.size == arguments.size &&
                types.indices.all { types[it].kotlin.javaObjectType.isInstance(arguments[it]) }
        } ?: throw IllegalArgumentException(
            "No constructor of ${modelClass.name} takes (${arguments.joinToString { it.javaClass.simpleName }})"
        )
        return modelClass.cast(constructor.newInstance(*arguments))!!
    }
}
