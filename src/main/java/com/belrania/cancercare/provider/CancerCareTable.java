package com.belrania.cancercare.provider;

/**
 * Implemented by the class in each provider that describes its table: the columns, the full
 * projection, the default sort order and the content URI.
 */
public interface CancerCareTable {
}
