/*
 * Declares an abstract class named BaseFragment with no members.
 */
package com.prilalin.framework.base

abstract class BaseFragment
