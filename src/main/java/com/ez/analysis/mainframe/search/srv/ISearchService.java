package com.ez.analysis.mainframe.search.srv;

import com.ez.internal.utils.Pair;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISearchService
{
    interface IQueryDescriptor {
        String getFileRegex();
        String getContentRegex();
        boolean inComment();
        boolean isCaseSensitive();
        boolean isRegularExpression();
        boolean isPrevious();
        Set<String> getPreviousPaths(String projectName);
        /**
         * Each enabled file type is a code with its row flag, sent as a "code,flag" string, for
         * example "5,true". A code may come once with each flag.
         */
        List<Pair<Integer, Boolean>> getEnabledFileTypes();
    }
    
    void doQuery(String projectName, IQueryDescriptor sparams, IResultHandler rhandler, IProgressMonitor monitor);
}
