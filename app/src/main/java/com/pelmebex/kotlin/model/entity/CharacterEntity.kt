package com.pelmebex.kotlin.model.entity

/**
 * A page of riddles posted on RxBus for the open browser or dialog: the lottery name, the items
 * loaded so far and whether the list has ended.
 */
class CharacterEntity<T>(val name: String, val items: ArrayList<T>, val isEnd: Boolean)
