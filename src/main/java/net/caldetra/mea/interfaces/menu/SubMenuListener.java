/*
 * Declares three callbacks that each receive an item View. One adds a link, a title, and new and
 * internal flags. One adds a title, HTML content, a page id and an untyped controller. One adds a
 * generic page id.
 */
package net.caldetra.mea.interfaces.menu;

import android.view.View;

public interface SubMenuListener {
    void setClickListenerForLink(View itemView,
                                 String link,
                                 String title,
                                 boolean isNew,
                                 boolean isInternal);
    void setClickListenerForStaticPage(View itemView,
                                       String title,
                                       String htmlContent,
                                       String pageId,
                                       Object controller);
    void setClickListenerForGenericPage(View itemView, String genericPageId);
}
