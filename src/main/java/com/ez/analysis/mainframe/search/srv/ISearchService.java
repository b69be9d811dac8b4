package com.ez.analysis.mainframe.search.srv;

import java.util.Map;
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
         * Keys are file type codes and values say whether the type is enabled. Each entry is sent
         * as a "code,flag" string, for example "5,true".
         */
        Map<Integer, Boolean> getEnabledFileTypes();
    }
    
    void doQuery(String projectName, IQueryDescriptor sparams, IResultHandler rhandler, IProgressMonitor monitor);
}
