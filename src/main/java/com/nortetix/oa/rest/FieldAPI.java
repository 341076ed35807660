/*
 * Declares no HTTP endpoints, so a Retrofit service built from it offers no calls.
 */
package com.nortetix.oa.rest;

public interface FieldAPI
{
}
