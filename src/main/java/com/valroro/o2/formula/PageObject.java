package com.valroro.o2.formula;

/**
 * A page of a binary presentation: the master and slide pages found through the persist
 * references, and the slides loaded into their slide lists.
 */
interface PageObject {
}
