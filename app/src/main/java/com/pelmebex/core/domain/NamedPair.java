/*
 * Bare holder for a name string and a value string, both public.
 */
package com.pelmebex.core.domain;

public class NamedPair {

	public String name,value;
}
