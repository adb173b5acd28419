/*
 * Rates a document against a name as a MatchMode and supplies its displayed search name.
 */
package com.selrenix.rest.search;

import com.selrenix.serialization.data.Document;

public interface Searcher
{
   MatchMode search(String ename, Document doc);
   String getDisplayedNameForSearch(Document doc);
}
