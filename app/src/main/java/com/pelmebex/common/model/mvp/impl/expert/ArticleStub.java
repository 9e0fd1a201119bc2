/*
 * An empty class that only implements the ArticleMarker marker interface.
 */
package com.pelmebex.common.model.mvp.impl.expert;

import com.pelmebex.common.model.mvp.contract.expert.ArticleMarker;

public class ArticleStub implements ArticleMarker {
}
