/*
 * Empty class with no members or behaviour of its own.
 */
package com.tellelin.app;

public final class TelleLinApplication_ComponentTreeDeps {}
