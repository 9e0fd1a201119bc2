/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.pelmebex.common.model.mvp.contract.expert;

public interface ArticleMarker {
}
