package com.torleren.agent

/**
 * Companion base for classes with one instance, built from the first argument passed to
 * getInstance (later arguments are ignored).
 */
open class SingletonFactory<T, A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T =
        instance ?: synchronized(this) {
            instance ?: creator(arg).also { instance = it }
        }
}

typealias ServiceLocator<T, A> = SingletonFactory<T, A>
