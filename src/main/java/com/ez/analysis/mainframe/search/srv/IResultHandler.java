/*
 * Receives search output as single items, plain messages, errors and a final file and occurrence
 * count.
 */
package com.ez.analysis.mainframe.search.srv;

import com.ez.analysis.mainframe.search.project.SearchItem;

public interface IResultHandler
{
    void onResult(SearchItem sr);
    void onResult(String message);
    void onError(String message);
    void onSummary(int files, int occurrences);
}
