/*
 * Builds a source-search view for mainframe projects: a filter form and project list on top, and
 * linked panes for result projects, files and occurrence lines below. A search runs one background
 * job per selected project, each passing a QueryDescriptor and a ResultAdder to the search
 * service; the adder fills resultsMap and UI updates are posted to the display thread. Selecting a
 * file fetches its matching lines from the file service and highlights the terms, and each
 * selection sets an action context on the manager. Filters, projects, results and context live in
 * the descriptor's state map, so a recreated viewer restores them.
 */
package com.ez.analysis.mainframe.search.project;

import com.ez.analysis.mainframe.search.Activator;
import com.ez.analysis.mainframe.search.internal.Messages;
import com.ez.analysis.mainframe.search.srv.IResultHandler;
import com.ez.analysis.mainframe.search.srv.ISearchService;
import com.ez.analysis.mainframe.search.srv.SearchService;
import com.ez.analysisbrowser.actions.AbstractActionContext;
import com.ez.analysisbrowser.actions.IAction;
import com.ez.analysisbrowser.actions.IActionContext;
import com.ez.analysisbrowser.actions.IActionManager;
import com.ez.analysisbrowser.actions.IResultViewer;
import com.ez.analysisbrowser.views.BrowserManager;
import com.ez.cobol.callgraph.nodes.MainframeSourceNode;
import com.ez.eclient.service.rsrv.fileservice.FileServerService;
import com.ez.ezsource.connection.EZSourceConnection;
import com.ez.ezsource.connection.LockType;
import com.ez.internal.analysis.config.context.AnalysisBrowserContext;
import com.ez.internal.analysis.config.inputs.EZCobolSrcSelectionType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZSourceInclude;
import com.ez.internal.analysis.config.inputs.EZSourceProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.CSVWriter;
import com.ez.internal.utils.LogUtil;
import com.ez.internal.utils.Pair;
import com.ez.internal.utils.ServiceUtils;
import com.ez.mainframe.data.results.ResultElementType;
import com.ez.mainframe.generator.EZObjectTypeGeneratorForMainframe;
import com.ez.mainframe.gui.ProjectsListWrapper;
import com.ez.mainframe.gui.rdz.HookUtils;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.projects.info.IMFConnectionService;
import com.ez.mainframe.projects.info.IMFProjectHandler;
import com.ez.mainframe.projects.info.IMFRunnable;
import com.ez.workspace.analysis.audit.IAudit;
import com.ez.workspace.analysis.graph.ExecExportStatus;
import com.ez.workspace.gotosource.IGoToSourceService;
import com.ez.workspace.model.EZWorkspace;
import com.ez.workspace.model.segments.EZCobolSrcSelectionSg;
import com.ez.workspace.model.segments.EZSourceAAUTOJobIDSg;
import com.ez.workspace.model.segments.EZSourceIncludeIDSg;
import com.ez.workspace.model.segments.EZSourceJobIDSg;
import com.ez.workspace.model.segments.EZSourceMainframeNodeIdSg;
import com.ez.workspace.model.segments.EZSourceProgramIDSg;
import com.ez.workspace.model.segments.EZSourceProgramTypeIDSg;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.ez.workspace.model.segments.EZSourceScreenIDSg;
import com.ibm.ad.oauth2.Utils;
import com.ibm.ad.oauth2.model.HttpResponseConsumer;
import com.ibm.ad.oauth2.service.SSOService;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonString;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.jobs.JobGroup;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Widgets are touched only on the display thread: search, line-reading, export and context jobs
 * run in the background and post their UI changes with asyncExec or syncExec. Three selection
 * levels (project, file, line) each set the manager's action context. Each level keeps a flag
 * saying its context is the current one, and setting any level's context clears the other two
 * flags. Re-selecting the same item then reinstalls its context instead of being ignored as an
 * unchanged selection.
 */
public class MainframeSearchViewer implements IResultViewer
{
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5737-B16\n© Copyright IBM Corp. 2003, 2023.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    /**
     * Inner class needed to show the dialog for the file types selection. Do not place in a separated
     * java file because it uses some inner fields.
     */
    private class FileTypeDialog extends TrayDialog
    {
        /**
         * Every key of fileTypesPerResType, sorted by constant name through ResTypeComparator. The
         * check boxes are built from this set, and "select all" copies it whole into the working
         * selection, EXTERNAL included.
         */
        private Set<ResType> allResTypeNames;
        /**
         * Working copy of the selection. Ticking and unticking boxes only changes this set, and
         * only the OK handler copies it into selectedResTypes. Cancel or closing the window
         * therefore leaves the viewer's file-type filter as it was.
         */
        private Set<ResType> tempSelResTypes;

        /**
         * Check boxes in creation order: every type except EXTERNAL in sorted order, then the
         * EXTERNAL box last. The select-all, select-none and initial-tick loops walk this list,
         * and each box carries its ResType as widget data.
         */
        private List<Button> checkButtonsList;

        /**
         * Snapshots the viewer's confirmed selection when the dialog object is built, so each
         * opening starts from the last choice confirmed with OK. Help is turned off here, before
         * the dialog contents are created.
         */
        public FileTypeDialog(Shell parentShell) {
            super(parentShell);
            allResTypeNames = new TreeSet<>(new ResTypeComparator());
            tempSelResTypes = new TreeSet<>(new ResTypeComparator());
            checkButtonsList = new ArrayList<>(allResTypeNames.size());
            setHelpAvailable(false);
            allResTypeNames.addAll(fileTypesPerResType.keySet());
            tempSelResTypes.addAll(selectedResTypes);
        }

        @Override
        protected Control createDialogArea(Composite parent)
        {
            // Two bordered areas are stacked in the dialog area: a three-column grid of boxes for
            // the ordinary types, and a separate row for EXTERNAL that spans all three columns.
            Composite container = (Composite) super.createDialogArea(parent);
            Composite choiceArea = new Composite(container, SWT.BORDER);
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 3;
            choiceArea.setLayout(gridLayout);
            GridData gridChoice = new GridData();
            gridChoice.grabExcessHorizontalSpace = true;
            gridChoice.horizontalAlignment = GridData.FILL;
            gridChoice.minimumWidth = 400;
            gridChoice.minimumHeight = 250;
            choiceArea.setLayoutData(gridChoice);

            // EXTERNAL is left out of the grid and gets its own area below. With the 21 types in
            // the map, the grid holds 20 boxes, which makes 7 rows in 3 columns, the last row
            // holding 2.
            for (ResType resType: allResTypeNames)
            {
                if (!resType.equals(ResType.EXTERNAL))
                {
                    Button checkButton = new Button(choiceArea, SWT.CHECK);
                    checkButtonsList.add(checkButton);
                    checkButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

                    checkButton.setText(resType.getLabel());
                    checkButton.setData(resType);
                    checkButton.addSelectionListener(new SelectionAdapter() {
                        @Override
                        public void widgetSelected(SelectionEvent e)
                        {
                            // Each box delegates to one shared handler, which reads the box's
                            // ResType back from its widget data.
                            handleCheckButtonSelection(e);
                        };
                    });
                    GridData grids = new GridData();
                    grids.grabExcessHorizontalSpace = true;
                    grids.horizontalAlignment = GridData.FILL;
                    checkButton.setLayoutData(grids);
                }
            }

            Composite externalArea = new Composite(container, SWT.BORDER);
            GridLayout gridLayoutExternal = new GridLayout();
            gridLayoutExternal.numColumns = 3;
            gridLayoutExternal.marginHeight = 0;
            gridLayoutExternal.marginLeft = 0;
            externalArea.setLayout(gridLayoutExternal);
            GridData gridData = new GridData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = GridData.FILL;
            gridData.minimumWidth = 400;
            gridData.minimumHeight = 50;
            externalArea.setLayoutData(gridData);

            Button checkButton = new Button(externalArea, SWT.CHECK);
            checkButtonsList.add(checkButton);
            checkButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

            checkButton.setText(ResType.EXTERNAL.getLabel());
            checkButton.setData(ResType.EXTERNAL);
            checkButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    handleCheckButtonSelection(e);
                };
            });
            GridData gridExt = new GridData();
            gridExt.grabExcessHorizontalSpace = true;
            gridExt.horizontalAlignment = GridData.FILL;
            // Spanning all three columns keeps the single EXTERNAL box on one full-width row of
            // its own area.
            gridExt.horizontalSpan = 3;
            gridExt.verticalAlignment = SWT.TOP;
            checkButton.setLayoutData(gridExt);

            // Initial ticks are applied only after every box exists, the EXTERNAL one included, so
            // each type already in the working set shows as ticked.
            for (Button cButton: checkButtonsList)
            {
                ResType key = (ResType) cButton.getData();
                if (tempSelResTypes.contains(key))
                {
                    cButton.setSelection(true);
                }
            }

            container.getShell().pack();
            return container;
        }

        /**
         * Keeps this rule: OK is enabled exactly while the working set is non-empty. For example,
         * with one type ticked, unticking it empties the set and disables OK; ticking any box
         * enables OK again.
         */
        private void handleCheckButtonSelection(SelectionEvent e)
        {
            Button checkButton = (Button) e.getSource();
            if (checkButton.getSelection())
            {
                tempSelResTypes.add((ResType) checkButton.getData());
                getButton(IDialogConstants.OK_ID).setEnabled(true);
            }
            else
            {
                // remove() with the box's data object works on the name-ordered TreeSet, because
                // the comparator matches on the constant name.
                tempSelResTypes.remove(checkButton.getData());
            }
            if (tempSelResTypes.size() == 0)
            {
                getButton(IDialogConstants.OK_ID).setEnabled(false);
            }
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent)
        {
            // The buttons are created here in this order: All and None on the left, a spacer, then
            // Cancel and OK.
            parent.setLayoutData(new GridData(SWT.FILL, SWT.RIGHT, true, false));

            Button selectAll = createButton(parent, 4, Messages.getString(MainframeSearchViewer.class, "filter.dialog.all.button.lbl"), false);
            Button selectNone = createButton(parent, 3, Messages.getString(MainframeSearchViewer.class, "filter.dialog.none.button.lbl"), false);
            selectAll.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    for (Button cButton: checkButtonsList)
                    {
                        cButton.setSelection(true);
                    }
                    // Buttons and set are updated together. Setting a box's selection in code
                    // sends no selection event, so handleCheckButtonSelection does not run here
                    // and the set must be filled directly.
                    tempSelResTypes.addAll(allResTypeNames);
                    getButton(IDialogConstants.OK_ID).setEnabled(true);
                }
            });
            selectNone.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    for (Button cButton: checkButtonsList)
                    {
                        cButton.setSelection(false);
                    }
                    // Clearing every box leaves nothing to search for, so OK is disabled until a
                    // box is ticked again.
                    tempSelResTypes.clear();
                    getButton(IDialogConstants.OK_ID).setEnabled(false);
                }
            });

            Label spacer = new Label(parent, SWT.NONE);
            spacer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

            Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, Messages.getString(MainframeSearchViewer.class, "filter.dialog.cancel.button.lbl"), false);
            cancelButton.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // Discarding the working set leaves selectedResTypes untouched, so the filter
                    // stays as it was before the dialog opened.
                    tempSelResTypes.clear();
                    // The dialog is taken down by disposing the ancestor three levels above the
                    // button bar, because close() is overridden to return true without disposing
                    // anything.
                    parent.getParent().getParent().getParent().dispose();
                }
            });

            Button okButton = createButton(parent, IDialogConstants.OK_ID, Messages.getString(MainframeSearchViewer.class, "filter.dialog.ok.button.lbl"), true);
            okButton.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // Builds the summary shown in the read-only file-type field. The labels are
                    // joined with ", " in name order, for example "<ADS_MAP label>, <BMS label>"
                    // when those two types are ticked.
                    StringBuilder sBuilder = new StringBuilder();
                    for (ResType resType: tempSelResTypes)
                    {
                        if (sBuilder.length() > 0)
                        {
                            sBuilder.append(", ");
                        }
                        sBuilder.append(resType.getLabel());
                    }
                    // Updates selectedResTypes in place rather than replacing it. That instance is
                    // the one stored in the state map under SELECTED_FILE_TYPES_KEY, and
                    // QueryDescriptor.getEnabledFileTypes reads it when a search runs.
                    selectedResTypes.clear();
                    selectedResTypes.addAll(tempSelResTypes);
                    fileTypeText.setText(sBuilder.toString());
                    parent.getParent().getParent().getParent().dispose();
                }
            });
            // createButton adds one grid column per button, four here, but the spacer label adds
            // none, so one more column is needed. Unequal column widths let the spacer take the
            // slack, which pushes Cancel and OK to the right.
            GridLayout layout = (GridLayout) parent.getLayout();
            layout.numColumns++;
            layout.makeColumnsEqualWidth = false;
            parent.getShell().pack();
        }


        @Override
        public boolean close()
        {
            // Returns true without calling the superclass, so closing is done by the disposal in
            // the OK and Cancel handlers.
            return true;
        }

        @Override
        protected void configureShell(Shell newShell)
        {
            super.configureShell(newShell);
            newShell.setText(Messages.getString(MainframeSearchViewer.class, "shell.title"));
            // Sets doit back to true on the shell's Close event, so closing from the window's
            // title bar is not vetoed even though close() performs no disposal.
            newShell.addListener(SWT.Close, new Listener()
            {
                @Override
                public void handleEvent(Event event)
                {
                    event.doit = true;
                }
            });
        }

        @Override
        protected Point getInitialSize()
        {
            // Fixed starting size in pixels; the dialog stays resizable.
            return new Point(460, 325);
        }

        @Override
        protected boolean isResizable()
        {
            return true;
        }
    }

    /**
     * File-type categories offered in the filter dialog. Each label is read from the message
     * bundle once, when the enum is initialised. Dialog order and summary order come from
     * ResTypeComparator, not from declaration order.
     */
    private enum ResType {
        ADS_DIALOG(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.adsDialog")),
        ADS_MAP(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.adsMap")),
        ADS_PROCESS(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.adsProcess")),
        ASSEMBLER(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.assembler")),
        ASSEMBLER_INCLUDE(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.assemblerInclude")),
        BMS(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.bms")),
        COBOL(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.cobol")),
        COBOL_INCLUDE(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.cobolInclude")),
        JCL(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.jcl")),
        JCL_CTRL(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.jclCtrl")),
        JCL_INCLUDE(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.jclInclude")),
        JCL_PROC(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.jclProc")),
        MFS(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.mfs")),
        NATURAL(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.natural")),
        NATURAL_DATA_AREA(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.naturalDataArea")),
        NATURAL_DDM(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.naturalDdm")),
        NATURAL_INCLUDE(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.naturalInclude")),
        NATURAL_MAP(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.naturalMap")),
        PL1(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.pl1")),
        PL1_INCLUDE(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.pl1Include")),
        EXTERNAL(Messages.getString(MainframeSearchViewer.class, "resType.enum.label.external"));

        private String label;

        private ResType(String label)
        {
            this.label = label;
        }

        public String getLabel()
        {
            return label;
        }

    }

    /**
     * Orders types by constant name. For example, EXTERNAL falls between COBOL_INCLUDE and JCL,
     * and JCL comes before JCL_CTRL because it is a prefix of it.
     */
    private class ResTypeComparator implements Comparator<ResType>
    {
        @Override
        public int compare(ResType o1, ResType o2)
        {
            return o1.name().compareTo(o2.name());
        }
    }

    private static final Logger L = LoggerFactory.getLogger(MainframeSearchViewer.class);

    /**
     * State-map key holding the Boolean expanded or collapsed state of the filters area. A missing
     * key means expanded.
     */
    private static final String SHOW_FILTERS_AREA_KEY = "show filters area";
    private static final String HIDE_FILTERS_AREA_TOOLTIP = Messages.getString(MainframeSearchViewer.class, "hide.filters.area.tooltip");
    private static final String SHOW_FILTERS_AREA_TOOLTIP = Messages.getString(MainframeSearchViewer.class, "show.filters.area.tooltip");
    /**
     * Threshold and group count for search jobs. From this many selected projects on, jobs are
     * spread round-robin over this many single-thread job groups.
     */
    private static final int MAXIM_PARALLEL_REQUEST = 5;

    private static final int space5px = 5;

    /**
     * Owns the state map that persists filters, projects, results and the current context across
     * viewer instances. It also supplies the analysis type, action and id.
     */
    private MainframeSearchDescriptor descriptor;
    /**
     * Receives each new action context. It is also cast to BrowserManager for the image registry
     * and the view's secondary id, so it must be that class.
     */
    private IActionManager manager;

    private ImageRegistry imgRegistry;

    private Label filtersSummary = null;

    /**
     * Project picker. Its list keeps each ProjectInfo as widget data under the item index written
     * as a string, which doQuery and updateSelectedProjectsList read back.
     */
    private ProjectsListWrapper availableProjectsList;

    /**
     * Project name to collected results. It is concurrent because search jobs insert through
     * ResultAdder while other jobs and the UI read. The first onResult also stores this instance
     * in the state map, and loadResultsFromContext swaps in the state's instance.
     */
    private Map<String, ResultProjectData> resultsMap = new ConcurrentHashMap<>();

    /**
     * This map contains for each supported {@link ResType} the list of (fileType - rowType) pairs that a file
     * of that specific type has.
     */
    private static final Map<ResType, List<Pair<Integer, Boolean>>> fileTypesPerResType = createFileTypesPerResTypeMap();

    /**
     * Confirmed file-type filter. After createLeftFilterArea it is the same instance as the state
     * entry, so in-place changes are persisted.
     */
    private Set<ResType> selectedResTypes = new TreeSet<>(new ResTypeComparator());

    /**
     * Read-only text that shows the running totals that updateTotals appends.
     */
    private Text resultsLabel;
    private Button exportToCSVButton; // the button to export search results to CSV

    private Label filesLabel;
    private Text occurrencesLabel;

    private TableColumnLayout tableColumnLayout = new TableColumnLayout();

    /**
     * Display texts of projects with results, kept in case-insensitive order. Each item's text is
     * the data key for its real project name.
     */
    private org.eclipse.swt.widgets.List resultProjectsList;
    /**
     * Name of the project whose files are listed. It is compared ignoring case, and the empty
     * string means none yet, so the first selection always counts as a change.
     */
    private String selectedResultProject = "";
    /**
     * True while the project-level context is the manager's current context. Installing a file or
     * line context clears it.
     */
    private boolean actionContextLoadedForProject = false;

    private org.eclipse.swt.widgets.List resultFileList;
    /**
     * Index, after sorting, of the file whose occurrences are shown; -1 means none. The file list
     * keeps each SearchItem under String.valueOf(index).
     */
    private int selectedResultFileIndex = -1;
    private boolean actionContextLoadedForFile = false;

    private TableViewer resultsTableViewer;
    /**
     * Index of the selected occurrence row; -1 means none. A fresh file listing resets it.
     */
    private int selectedResultLineIndex = -1;
    private boolean actionContextLoadedForLine = false;

    /**
     * Both text fields carry their state-map key as widget data under DESCRIPTOR_KEY, so one
     * shared ModifyListener can persist either of them.
     */
    private Text fileRegexText = null;
    private Text regexText = null;
    /**
     * Read-only summary of selectedResTypes; only the file-type dialog and the restore code change
     * it.
     */
    private Text fileTypeText;
    private Button checkPreviousButton;
    private Button checkCaseButton;
    private Button checkCommentsButton;
    private Button checkRegexButton;

    /**
     * Per project, the file paths hit by the last search, exposed to the search service through
     * QueryDescriptor.getPreviousPaths. It is not stored in the state map, so a recreated viewer
     * starts with none.
     */
    private final Map<String, Set<String>> previousResultsMap;

    /**
     * State-map keys. The pattern and file-restriction keys hold Strings, the IS* keys hold
     * Booleans, and SELECTED_FILE_TYPES_KEY holds the selectedResTypes set itself.
     */
    private static final String RESULTS_MAP_KEY = "results map";
    private static final String PATTERN_KEY = "PATTERN_KEY";
    private static final String REGEX_KEY = "REGEX_KEY";
    private static final String ISREGEX_KEY = "ISREGEX_KEY";
    private static final String ISPREVIOUS_KEY = "ISPREVIOUS_KEY";
    private static final String ISSENSITIVE_KEY = "ISSENSITIVE_KEY";
    private static final String ISCOMMENT_KEY = "ISCOMMENT_KEY";
    private static final String SELECTED_FILE_TYPES_KEY = "SELECTED_FILE_TYPES_KEY";
    private static final String DESCRIPTOR_KEY = "descriptor_key";

    private static final String IMAGE_FILTER_COLLAPSED_KEY = "filtersCollapsed";
    private static final String IMAGE_FILTER_EXPANDED_KEY = "filtersExpanded";
    private static final String IMAGE_EXPORT_KEY = "exportImg";
    private static final String IMAGE_DISABLE_EXPORT_KEY = "disableExportImg";

    /**
     * State-map key for the last action context installed, or null after it is cleared.
     */
    private static final String CONTEXT_STATE = "selectedContext";

    /**
     * Viewer data key that passes the "show lines" decision from the line-reading job to the UI
     * runnable it posts.
     */
    private static final String FILE_IS_SHARED_KEY = "ISFILESHARED";
    /**
     * Holds the projects, files and occurrences panes. The default weights are 25/25/50, and a
     * third weight of 0 hides the occurrence table.
     */
    private SashForm resultsSashForm = null;

    /**
     * Running totals over displayed projects. clearResults and loadResultsFromContext reset them,
     * and updateTotals adds to them.
     */
    private Integer totalOccurrences = 0;
    private Integer totalFiles = 0;

    /**
     * Search jobs finished so far. It is changed only through the synchronized incFinishedJobs,
     * and reaching the project count marks the search complete.
     */
    private int noOfFinishedJobs = 0;

    /**
     * Job groups of the current search, keyed 0 to MAXIM_PARALLEL_REQUEST - 1. clearResults
     * empties it, so every search gets new groups.
     */
    private Map<Integer, JobGroup> jobGroups = new HashMap<>();

    /**
     * Set by the last search job. fillOccurrencesForFile then logs how long the search took until
     * its lines were shown.
     */
    private boolean isSearchFinished = false;
    private long analysisStartTime = 0l;

    private Button searchButton;

    boolean needAuth = false;

    public MainframeSearchViewer(MainframeSearchDescriptor mainframeProjectStructureDescriptor)
    {
        // Only stores collaborators. Widgets are built later in create, which may run more than
        // once over the same descriptor state.
        this.descriptor = mainframeProjectStructureDescriptor;
        previousResultsMap = new ConcurrentHashMap<>();
        needAuth = Utils.checkIdentity();
    }

    @Override
    public Composite create(Composite parent, IAction action, IActionManager manager)
    {
        this.manager = manager;
        // Drops any context left by an earlier viewer; a new one is installed only when something
        // is selected in the results.
        manager.setCurrentContext(null);

        // Must run before the toggle button and the export button take their images from the
        // registry.
        initImageRegistry(manager);

        Composite mainPanel = new Composite(parent, SWT.NONE);
        // create layout for the main panel
        FormLayout formLayout = new FormLayout();
        formLayout.marginHeight = 0;
        formLayout.marginWidth = 0;
        mainPanel.setLayout(formLayout);

        // create the "filters" collapse/expand button
        final Button toggleFiltersButton = new Button(mainPanel, SWT.TOGGLE);

        // create the "filters" label (summary whenever the "filters" section is collapsed)
        filtersSummary = new Label(mainPanel, SWT.NONE);
        filtersSummary.setText(Messages.getString(MainframeSearchViewer.class, "filters.label"));

        // create the sash that will separate the content
        final SashForm hSashMain = new SashForm(mainPanel, SWT.VERTICAL);

        // create the composite that contains all the formFiltersArea widgets
        final Composite filtersMainArea = new Composite(hSashMain, SWT.NONE);

        // create layout for the composite "filtersMainArea"
        formLayout = new FormLayout();
        formLayout.marginHeight = 0;
        formLayout.marginWidth = 0;
        filtersMainArea.setLayout(formLayout);
        filtersMainArea.computeSize(800, 400);

        final Composite resultsArea = new Composite(hSashMain, SWT.BORDER);

        // make filters section smaller by default
        hSashMain.setWeights(new int[] {30, 60});

        // add listener to the collapse/expand button that will show or hide the filters section
        toggleFiltersButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Switches the sash and persists the new state, then relays out the panel because
                // the toggle's image may change size.
                showOrHideFiltersArea(toggleFiltersButton, hSashMain, resultsArea);

                mainPanel.layout();
            }
        });

        FormData formData = new FormData();

        // layout data for the toggle filters section button
        formData.top = new FormAttachment(0);
        formData.left = new FormAttachment(0);
        toggleFiltersButton.setLayoutData(formData);

        // layout data for the filters section summary label
        formData = new FormData();
        formData.top = new FormAttachment(toggleFiltersButton, 0, SWT.CENTER);
        formData.left = new FormAttachment(toggleFiltersButton, space5px);
        filtersSummary.setLayoutData(formData);

        // layout data for the composite with the main sash
        formData = new FormData();
        formData.top = new FormAttachment(toggleFiltersButton);
        formData.bottom = new FormAttachment(100);
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        hSashMain.setLayoutData(formData);

        // decide if the filters area will be collapsed or expanded
        Boolean showFiltersArea = (Boolean) descriptor.getState().getData().get(SHOW_FILTERS_AREA_KEY);
        // With no saved state the filters area starts expanded. The call after this both applies
        // the state and writes it back to the state map.
        toggleFiltersButton.setSelection((showFiltersArea != null) ? showFiltersArea : true);
        showOrHideFiltersArea(toggleFiltersButton, hSashMain, resultsArea);

        // create the content of the inner filter area composite
        completeFiltersMainArea(filtersMainArea);
        // Building the results area last also restores saved results into the lists, which must
        // exist by then.
        completeResultsArea(resultsArea);

        return mainPanel;
    }

    /**
     * Registers each image only if it is missing, because ImageRegistry.put rejects a key that
     * already exists and the registry belongs to the browser manager, which other viewers may
     * share.
     */
    private void initImageRegistry(IActionManager manager)
    {
        if (imgRegistry == null)
        {
            // The registry is taken from the manager, which is cast to BrowserManager, so other
            // managers are not supported.
            imgRegistry = ((BrowserManager) manager).getImageRegistry();
        }
        if (imgRegistry.get(IMAGE_FILTER_COLLAPSED_KEY) == null)
        {
            imgRegistry.put(IMAGE_FILTER_COLLAPSED_KEY, Activator.getImageDescriptor("icons/collapsed_16.png"));
        }

        if (imgRegistry.get(IMAGE_FILTER_EXPANDED_KEY) == null)
        {
            imgRegistry.put(IMAGE_FILTER_EXPANDED_KEY, Activator.getImageDescriptor("icons/expanded_16.png"));
        }

        if (imgRegistry.get(IMAGE_EXPORT_KEY) == null)
        {
            imgRegistry.put(IMAGE_EXPORT_KEY, Activator.getImageDescriptor("icons/Export_16x16.gif"));
        }

        if (imgRegistry.get(IMAGE_DISABLE_EXPORT_KEY) == null)
        {
            imgRegistry.put(IMAGE_DISABLE_EXPORT_KEY, Activator.getImageDescriptor("icons/disableExport_16x16.gif"));
        }
    }

    /**
     * Collapsing maximises the results area so the filters disappear; expanding clears the
     * maximised control so both children return at their sash weights. Either way the state is
     * persisted under SHOW_FILTERS_AREA_KEY.
     */
    private void showOrHideFiltersArea(final Button toggleFiltersButton, final SashForm hSashMain, final Composite resultsArea)
    {
        // collapse or expand the input filters section
        if (toggleFiltersButton.getSelection())
        {
            // make all the sash children visible
            hSashMain.setMaximizedControl(null);

            // make the expanded image the current toggle filters button image
            toggleFiltersButton.setImage(imgRegistry.get(IMAGE_FILTER_EXPANDED_KEY));
            toggleFiltersButton.setToolTipText(HIDE_FILTERS_AREA_TOOLTIP);

            descriptor.getState().getData().put(SHOW_FILTERS_AREA_KEY, true);
        }
        else
        {
            // collapse the input filters area by making the results area maximized
            hSashMain.setMaximizedControl(resultsArea);

            // make the collapsed image the current toggle filters button image
            toggleFiltersButton.setImage(imgRegistry.get(IMAGE_FILTER_COLLAPSED_KEY));
            toggleFiltersButton.setToolTipText(SHOW_FILTERS_AREA_TOOLTIP);

            descriptor.getState().getData().put(SHOW_FILTERS_AREA_KEY, false);
        }
    }

    /**
     * Creates all the content of the filter area.
     *
     * @param filtersMainArea
     */
    private void completeFiltersMainArea(final Composite filtersMainArea)
    {
        // create the sash that will partition the area into LEFT and RIGHT
        SashForm vSashFiltersArea = new SashForm(filtersMainArea, SWT.HORIZONTAL);
        FormData formData = new FormData();
        formData.top = new FormAttachment(0);
        formData.bottom = new FormAttachment(100);
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        formData.height = 400;
        vSashFiltersArea.setLayoutData(formData);

        // create the LEFT (processing configuration) part
        Composite leftFiltersArea = new Composite(vSashFiltersArea, SWT.NONE);
        FormLayout formLayout = new FormLayout();
        formLayout.marginHeight = 0;
        formLayout.marginWidth = 0;
        leftFiltersArea.setLayout(formLayout);

        // create the RIGHT (projects) part
        Composite rightFiltersArea = new Composite(vSashFiltersArea, SWT.NONE);
        formLayout = new FormLayout();
        formLayout.marginHeight = 0;
        formLayout.marginWidth = 0;
        rightFiltersArea.setLayout(formLayout);

        // Gives the search options 70% of the width and the project picker 30%.
        vSashFiltersArea.setWeights(new int[] {70, 30});

        // Options first, then projects; each area loads its own saved state when created.
        createLeftFilterArea(leftFiltersArea);

        // create the projects area
        createProjectsArea(rightFiltersArea);
    }

    /**
     * creates left filter area
     *
     * @param leftFiltersArea
     */
    private void createLeftFilterArea(final Composite leftFiltersArea)
    {
        // Builds the pattern, file restriction and file-type fields, four option boxes and the
        // Search button. Each control writes its value to the state map, and QueryDescriptor reads
        // the values back from there when a search starts.
        Group filtersGroup = new Group(leftFiltersArea, SWT.NONE);

        filtersGroup.setText(Messages.getString(MainframeSearchViewer.class, "searchOptions.lbl"));
        // The Search button is created before the group's layout data is set, because the group's
        // bottom edge is attached to it.
        searchButton = new Button(leftFiltersArea, SWT.NONE);
        searchButton.setText(Messages.getString(MainframeSearchViewer.class, "search.lbl"));
        FormLayout formLayout = new FormLayout();
        formLayout.marginHeight = 0;
        formLayout.marginWidth = 0;
        filtersGroup.setLayout(formLayout);
        FormData formData = new FormData();
        formData.top = new FormAttachment(0, space5px);
        formData.left = new FormAttachment(0, space5px);
        formData.bottom = new FormAttachment(searchButton, -space5px);
        formData.right = new FormAttachment(100, -space5px);
        filtersGroup.setLayoutData(formData);

        Label regexLabel = new Label(filtersGroup, SWT.NONE);
        regexLabel.setText(Messages.getString(MainframeSearchViewer.class, "pattern.lbl"));

        regexText = new Text(filtersGroup, SWT.BORDER);
        regexText.setToolTipText(Messages.getString(MainframeSearchViewer.class, "use.reg.expr.pattern.lbl"));
        regexText.setData(DESCRIPTOR_KEY, REGEX_KEY);

        // Shared by the pattern and file-restriction fields. The state key comes from the widget,
        // so one listener persists both.
        ModifyListener modifylistener = new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                Text text = (Text) e.getSource();
                // Runs on every keystroke and also when text is restored in code, so the state
                // always matches the field.
                descriptor.getState().getData().put((String) text.getData(DESCRIPTOR_KEY), text.getText());
                if (REGEX_KEY.equals(text.getData(DESCRIPTOR_KEY)))
                {
                    // Only the pattern field controls the button. A blank or whitespace-only
                    // pattern such as "  " disables Search, while the file restriction may stay
                    // empty.
                    searchButton.setEnabled(!text.getText().trim().isEmpty());
                }
            }
        };
        regexText.addModifyListener(modifylistener);
        formData = new FormData();
        formData.top = new FormAttachment(regexText, 0, SWT.CENTER);
        formData.left = new FormAttachment(0, space5px);
        regexLabel.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(0, space5px);
        formData.left = new FormAttachment(regexLabel, space5px);
        // Text fields end at 77% of the group width plus 5 pixels, which leaves the right-hand
        // strip for the check boxes.
        formData.right = new FormAttachment(77, space5px);
        regexText.setLayoutData(formData);

        Label fileLabel = new Label(filtersGroup, SWT.NONE);
        fileLabel.setText(Messages.getString(MainframeSearchViewer.class, "restrict.res"));

        fileRegexText = new Text(filtersGroup, SWT.BORDER);
        fileRegexText.setToolTipText(Messages.getString(MainframeSearchViewer.class, "use.reg.expr.lbl"));
        fileRegexText.setData(DESCRIPTOR_KEY, PATTERN_KEY);
        fileRegexText.addModifyListener(modifylistener);

        fileTypeText = new Text(filtersGroup, SWT.BORDER);
        fileTypeText.setToolTipText(Messages.getString(MainframeSearchViewer.class, "use.type.file.lbl"));
        // Not editable, so the summary changes only through the dialog's OK or a restore from
        // state.
        fileTypeText.setEditable(false);

        Label fileTypeLabel = new Label(filtersGroup, SWT.NONE);
        fileTypeLabel.setText(Messages.getString(MainframeSearchViewer.class, "fileTypeLabel.lbl"));

        Button fileTypesButton = new Button(filtersGroup, SWT.NONE);
        fileTypesButton.setText(Messages.getString(MainframeSearchViewer.class, "fileType.lbl"));
        fileTypesButton.setToolTipText(Messages.getString(MainframeSearchViewer.class, "select.type.file.lbl"));
        fileTypesButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // A new dialog each time, so it picks up the current selectedResTypes; it is
                // opened on the active shell.
                FileTypeDialog dialogType = new FileTypeDialog(Display.getDefault().getActiveShell());
                dialogType.open();
            }
        });

        formData = new FormData();
        formData.top = new FormAttachment(fileTypeText, 0, SWT.CENTER);
        formData.left = new FormAttachment(0, space5px);
        fileTypeLabel.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(fileRegexText, space5px);
        formData.left = new FormAttachment(fileTypeLabel);
        formData.right = new FormAttachment(fileTypesButton, -space5px);
        fileTypeText.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(fileRegexText, space5px);
        formData.right = new FormAttachment(77, space5px);
        fileTypesButton.setLayoutData(formData);


        // select all the file types when none are stored in State.data
        if (descriptor.getState().getData().get(SELECTED_FILE_TYPES_KEY) == null)
        {
            StringBuilder sBuilder = new StringBuilder();
            // First use: all 21 types, EXTERNAL included, are enabled, and the same set instance
            // is stored in the state so later dialog changes persist.
            selectedResTypes.addAll(fileTypesPerResType.keySet());
            descriptor.getState().getData().put(SELECTED_FILE_TYPES_KEY, selectedResTypes);
            for (ResType resType: selectedResTypes)
            {
                if (sBuilder.length() > 0)
                {
                    sBuilder.append(", ");
                }
                sBuilder.append(resType.getLabel());
            }
            fileTypeText.setText(sBuilder.toString());
        }

        Label checkCaseLabel = new Label(filtersGroup, SWT.NONE);
        checkCaseLabel.setText(Messages.getString(MainframeSearchViewer.class, "checkCaseLabel.lbl"));

        checkCaseButton = new Button(filtersGroup, SWT.CHECK);
        checkCaseButton.setToolTipText(Messages.getString(MainframeSearchViewer.class, "checkCaseLabel.lbl"));

        // Shared by all four boxes; it stores each box's Boolean selection under the state key
        // carried in the box's data.
        SelectionAdapter checkListener = new SelectionAdapter()
        {

            @Override
            public void widgetSelected(SelectionEvent event)
            {
                Button button = (Button) event.getSource();
                // Only user clicks reach this. Setting a selection in code sends no event, so
                // restoring boxes from state does not write back.
                descriptor.getState().getData().put((String) button.getData(DESCRIPTOR_KEY), button.getSelection());
            }
        };

        checkCaseButton.setData(DESCRIPTOR_KEY, ISSENSITIVE_KEY);
        checkCaseButton.addSelectionListener(checkListener);

        Label checkRegexLabel = new Label(filtersGroup, SWT.NONE);
        checkRegexLabel.setText(Messages.getString(MainframeSearchViewer.class, "checkRegexLabel.lbl"));

        checkRegexButton = new Button(filtersGroup, SWT.CHECK);
        checkRegexButton.setToolTipText(Messages.getString(MainframeSearchViewer.class, "checkRegexLabel.lbl"));

        checkRegexButton.setData(DESCRIPTOR_KEY, ISREGEX_KEY);
        checkRegexButton.addSelectionListener(checkListener);

        Label checkCommentsLabel = new Label(filtersGroup, SWT.NONE);
        checkCommentsLabel.setText(Messages.getString(MainframeSearchViewer.class, "checkCommentsLabel.lbl"));

        checkCommentsButton = new Button(filtersGroup, SWT.CHECK);
        checkCommentsButton.setToolTipText(Messages.getString(MainframeSearchViewer.class, "checkCommentsLabel.lbl"));

        checkCommentsButton.setData(DESCRIPTOR_KEY, ISCOMMENT_KEY);
        checkCommentsButton.addSelectionListener(checkListener);

        Label checkPreviousLabel = new Label(filtersGroup, SWT.NONE);
        checkPreviousLabel.setText(Messages.getString(MainframeSearchViewer.class, "checkPreviousLabel.lbl"));

        checkPreviousButton = new Button(filtersGroup, SWT.CHECK);
        checkPreviousButton.setToolTipText(Messages.getString(MainframeSearchViewer.class, "checkPreviousLabel.lbl"));

        checkPreviousButton.setData(DESCRIPTOR_KEY, ISPREVIOUS_KEY);
        checkPreviousButton.addSelectionListener(checkListener);

        formData = new FormData();
        formData.top = new FormAttachment(0, space5px);
        formData.left = new FormAttachment(checkCaseButton, space5px);
        checkCaseLabel.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(0, space5px);
        formData.left = new FormAttachment(regexText, space5px);
        checkCaseButton.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(checkCaseLabel, space5px);
        formData.left = new FormAttachment(fileRegexText, space5px);
        checkRegexButton.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(checkCaseLabel, space5px);
        formData.left = new FormAttachment(checkRegexButton, space5px);
        formData.right = new FormAttachment(100, -space5px);
        checkRegexLabel.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(checkRegexButton, space5px);
        formData.left = new FormAttachment(fileRegexText, space5px);
        checkCommentsButton.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(checkRegexButton, space5px);
        formData.left = new FormAttachment(checkCommentsButton, space5px);
        formData.right = new FormAttachment(100, -space5px);
        checkCommentsLabel.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(checkCommentsLabel, space5px);
        formData.left = new FormAttachment(fileRegexText, space5px);
        checkPreviousButton.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(checkCommentsLabel, space5px);
        formData.left = new FormAttachment(checkPreviousButton, space5px);
        formData.right = new FormAttachment(100, -space5px);
        checkPreviousLabel.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(fileRegexText, 0, SWT.CENTER);
        formData.left = new FormAttachment(0, space5px);
        fileLabel.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(regexText, space5px);
        formData.left = new FormAttachment(fileLabel, space5px);
        formData.right = new FormAttachment(77, space5px);
        fileRegexText.setLayoutData(formData);

        regexText.addTraverseListener(new TraverseListener()
        {
            @Override
            public void keyTraversed(TraverseEvent e)
            {
                // Pressing Enter in the pattern field starts a search directly, with input
                // disabled first like the button does.
                if (e.keyCode == SWT.CR)
                {
                    enableInput(false);
                    doQuery(manager);
                }
            }
        });

        fileRegexText.addTraverseListener(new TraverseListener()
        {
            @Override
            public void keyTraversed(TraverseEvent e)
            {
                // Enter in the file-restriction field starts a search the same way.
                if (e.keyCode == SWT.CR)
                {
                    enableInput(false);
                    doQuery(manager);
                }
            }
        });

        searchButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                enableInput(false);
                // Unless "previous" is ticked, the remembered paths are dropped, so
                // getPreviousPaths returns null for every project in this search.
                if (!checkPreviousButton.getSelection())
                {
                    previousResultsMap.clear();
                }
                doQuery(manager);
            }
        });

        formData = new FormData();
        formData.bottom = new FormAttachment(100, -space5px);
        formData.right = new FormAttachment(100, -space5px);
        searchButton.setLayoutData(formData);
        // Initial state for an empty pattern. loadFiltersDataFromContext then corrects it through
        // the modify listener when it restores a saved pattern.
        searchButton.setEnabled(!regexText.getText().trim().isEmpty());
        // Runs after all listeners are attached, so restored text updates the Search button and
        // the fields match the state.
        loadFiltersDataFromContext();
    }

    // enable search button, file restriction input and pattern input while waiting
    // for the query results
    private void enableInput(boolean enabled)
    {
        // Only the Search button and the two text fields are locked; the option boxes and the
        // file-type button stay usable during a search. Input is unlocked again by the last search
        // job, or straight away when no project is selected.
        searchButton.setEnabled(enabled);
        fileRegexText.setEnabled(enabled);
        regexText.setEnabled(enabled);
    }

    /**
     * Creates the projects area into RIGHT part of the filters sash.
     *
     * @param rightFiltersArea - the RIGHT area of the sash
     */
    private void createProjectsArea(Composite rightFiltersArea)
    {
        Group projectsGroup = new Group(rightFiltersArea, SWT.NONE);
        projectsGroup.setText(Messages.getString(MainframeSearchViewer.class, "projects.label.text"));

        FormLayout formLayout = new FormLayout();
        formLayout.marginHeight = 0;
        formLayout.marginWidth = 0;
        projectsGroup.setLayout(formLayout);
        FormData formData = new FormData();
        formData.top = new FormAttachment(0, space5px);
        formData.bottom = new FormAttachment(100, -space5px);
        formData.left = new FormAttachment(0, space5px);
        formData.right = new FormAttachment(100, -space5px);
        projectsGroup.setLayoutData(formData);

        // Multi-selection list; each ProjectInfo is stored as widget data under its index as a
        // string.
        availableProjectsList = new ProjectsListWrapper(projectsGroup, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        formData = new FormData();
        formData.top = new FormAttachment(0, space5px);
        formData.left = new FormAttachment(0, space5px);
        formData.right = new FormAttachment(100, -space5px);
        formData.bottom = new FormAttachment(100, -space5px);
        availableProjectsList.getList().setLayoutData(formData);

        availableProjectsList.getList().addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Every click rewrites PROJECT_LIST in the state. doQuery itself reads the
                // widget's selection rather than this list.
                updateSelectedProjectsList();
            }
        });

        // Filling happens after the listener is added, and the loader then updates PROJECT_LIST
        // explicitly.
        loadProjectsListFromContext();
    }

    /**
     * Creates the UI controls for the results area.
     *
     * @param resultsArea
     */
    private void completeResultsArea(final Composite resultsArea)
    {
        // Builds the totals label, the export button and three panes: result projects, files and
        // occurrence lines. Selecting a project fills the files, and selecting a file fills the
        // lines through a background job.
        FormLayout formLayout = new FormLayout();
        resultsArea.setLayout(formLayout);

        resultsLabel = new Text(resultsArea, SWT.NONE | SWT.READ_ONLY);
        resultsLabel.setText(Messages.getString(MainframeSearchViewer.class, "results.label.text"));

        // Disabled until a search completes; forceFirstPrjSelection enables it and clearResults
        // disables it again.
        exportToCSVButton = new Button(resultsArea, SWT.READ_ONLY);
        exportToCSVButton.setEnabled(false);
        exportToCSVButton.setImage(imgRegistry.get(IMAGE_DISABLE_EXPORT_KEY));
        exportToCSVButton.setToolTipText(Messages.getString(MainframeSearchViewer.class, "export.csv.tooltip"));
        // The button shows only an image, so screen readers get its tooltip text as the accessible
        // name.
        exportToCSVButton.getAccessible().addAccessibleListener(new AccessibleAdapter()
        {
            @Override
            public void getName(AccessibleEvent event)
            {
                event.result = Messages.getString(MainframeSearchViewer.class, "export.csv.tooltip");
            }
        });

        exportToCSVButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // create a save dialog asking for the csv file name
                FileDialog exportFileDialog = new FileDialog(resultsArea.getShell(), SWT.SAVE);
                exportFileDialog.setFilterExtensions(new String[] { "*.csv", "*.*" });
                exportFileDialog.setFilterNames(new String[] {
                    Messages.getString(MainframeSearchViewer.class, "file.csv.label", new String[] { "(*.csv)" }),
                    Messages.getString(MainframeSearchViewer.class, "file.all.label", new String[] { "(*.*)" }) });
                // Asks before replacing an existing file, so a confirmed path may be overwritten
                // by the export.
                exportFileDialog.setOverwrite(true);

                final String fileNamePath = exportFileDialog.open();

                if (fileNamePath != null)
                {
                    // create a job that will perform the export action to CSV
                    Job exportJob = new Job(Messages.getString(MainframeSearchViewer.class, "export.csv.job.name"))
                    {
                        // Runs the export off the display thread; any widget values it needs are
                        // read through syncExec.
                        @Override
                        protected IStatus run(IProgressMonitor monitor)
                        {
                            SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
                            subMonitor.setTaskName(Messages.getString(MainframeSearchViewer.class,
                                    "export.csv.exportTask.name"));

                            exportResultsToCSV(subMonitor.newChild(100), fileNamePath);
                            // exportResultsToCSV marks the monitor cancelled when the writer
                            // cannot be opened or reports a failed export, so such runs end as
                            // CANCEL_STATUS.
                            return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
                        }
                    };
                    exportJob.setUser(true);
                    exportJob.addJobChangeListener(new JobChangeAdapter()
                    {
                        @Override
                        public void done(IJobChangeEvent event)
                        {
                            if (fileNamePath != null)
                            {
                                IStatus status = event.getResult();
                                // Compared by identity against the OK_STATUS constant, which run
                                // returns on success; a cancelled or failed export reports
                                // nothing.
                                if (status == Status.OK_STATUS)
                                {
                                    // report the successfully exported file
                                    ExecExportStatus ees = new ExecExportStatus();
                                    ees.exportStatus = true;
                                    ees.exportFile = fileNamePath;
                                    // Reports the finished export on the display thread and waits
                                    // until it is done.
                                    Display.getDefault().syncExec(ees);
                                }
                            }
                        }
                    });

                    exportJob.schedule();
                }
            }
        });

        FormData formData = new FormData();
        formData.top = new FormAttachment(exportToCSVButton, 0, SWT.CENTER);
        formData.left = new FormAttachment(0, space5px);
        formData.right = new FormAttachment(exportToCSVButton, -space5px);
        resultsLabel.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(0, space5px);
        formData.right = new FormAttachment(100, -space5px);
        exportToCSVButton.setLayoutData(formData);

        resultsSashForm = new SashForm(resultsArea, SWT.HORIZONTAL);
        formData = new FormData();
        formData.top = new FormAttachment(exportToCSVButton, space5px);
        formData.left = new FormAttachment(0, space5px);
        formData.right = new FormAttachment(100, -space5px);
        formData.bottom = new FormAttachment(100, -space5px);
        resultsSashForm.setLayoutData(formData);

        Composite projectsComposite = new Composite(resultsSashForm, SWT.NONE);
        formLayout = new FormLayout();
        projectsComposite.setLayout(formLayout);

        Composite filesComposite = new Composite(resultsSashForm, SWT.NONE);
        formLayout = new FormLayout();
        filesComposite.setLayout(formLayout);

        Composite occurrencesComposite = new Composite(resultsSashForm, SWT.NONE);
        formLayout = new FormLayout();
        occurrencesComposite.setLayout(formLayout);

        // Default split: a quarter each for projects and files, half for occurrence lines.
        // fillOccurrencesForFile changes it when a file's lines are hidden.
        resultsSashForm.setWeights(new int[] { 25, 25, 50 });

        Label projectsLabel = new Label(projectsComposite, SWT.NONE);
        projectsLabel.setText(Messages.getString(MainframeSearchViewer.class, "projects.label.text"));

        formData = new FormData();
        formData.top = new FormAttachment(0, space5px);
        formData.left = new FormAttachment(0, space5px);
        formData.right = new FormAttachment(100, -space5px);
        projectsLabel.setLayoutData(formData);

        filesLabel = new Label(filesComposite, SWT.NONE);
        filesLabel.setText(Messages.getString(MainframeSearchViewer.class, "files.label.text"));

        formData = new FormData();
        formData.top = new FormAttachment(0, space5px);
        formData.left = new FormAttachment(0, space5px);
        formData.right = new FormAttachment(100, -space5px);
        filesLabel.setLayoutData(formData);

        occurrencesLabel = new Text(occurrencesComposite, SWT.NONE | SWT.READ_ONLY);
        occurrencesLabel.setText(Messages.getString(MainframeSearchViewer.class, "occurrences.label.text"));

        formData = new FormData();
        formData.top = new FormAttachment(0, space5px);
        formData.left = new FormAttachment(0, space5px);
        formData.right = new FormAttachment(100, -space5px);
        occurrencesLabel.setLayoutData(formData);

        // Items are display texts; each text maps to the real project name through widget data, so
        // the name is never parsed out of the text.
        resultProjectsList = new org.eclipse.swt.widgets.List(projectsComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        resultProjectsList.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                int selIndex = resultProjectsList.getSelectionIndex();
                if (selIndex > -1)
                {
                    String prjDisplayText = resultProjectsList.getItem(selIndex);
                    // The display text is the data key, and the value is the key used in
                    // resultsMap.
                    String projectName = (String) resultProjectsList.getData(prjDisplayText);
                    handleResultProjectSelection(projectName);
                }
            }
        });

        formData = new FormData();
        formData.top = new FormAttachment(projectsLabel, space5px);
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        formData.bottom = new FormAttachment(100);
        resultProjectsList.setLayoutData(formData);

        resultFileList = new org.eclipse.swt.widgets.List(filesComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        resultFileList.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                int selIndex = resultFileList.getSelectionIndex();
                if (selIndex > -1)
                {
                    // A file list is only filled for a selected project, so the project list has a
                    // selection whenever a file is clicked.
                    String prjDisplayText = resultProjectsList.getSelection()[0];
                    String projectName = (String) resultProjectsList.getData(prjDisplayText);
                    handleResultFileSelection(selIndex, projectName, true);
                }
            }
        });
        resultFileList.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDoubleClick(MouseEvent e)
            {
                // Double-click and Enter both open the selected file at the selected line, if one
                // is chosen.
                handleGoToSourceDoubleClick();
            }
        });
        resultFileList.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                if (e.keyCode == SWT.CR)
                {
                    handleGoToSourceDoubleClick();
                }
            }
        });

        formData = new FormData();
        formData.top = new FormAttachment(filesLabel, space5px);
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        formData.bottom = new FormAttachment(100);
        resultFileList.setLayoutData(formData);

        createResultLinesTable(occurrencesComposite);

        // Saved results are restored only after every list exists, because the restore posts
        // runnables that add to them.
        loadResultsFromContext();
    }

    private void createResultLinesTable(Composite occurrencesComposite)
    {
        // Shared text font from the JFace registry; it is not disposed here.
        final Font font = JFaceResources.getTextFont();
        // This bold font is created here and owned by this viewer, so it must be disposed with the
        // pane.
        final Font boldFont = FontDescriptor.createFrom(font).setStyle(SWT.BOLD).createFont(Display.getCurrent());

        // Disposing with the occurrences pane releases the bold font exactly once, when the table
        // goes away.
        occurrencesComposite.addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                boldFont.dispose();
            }
        });
        Composite tableComposite = new Composite(occurrencesComposite, SWT.NONE);

        tableComposite.setLayout(tableColumnLayout);
        FormData formData = new FormData();
        formData.top = new FormAttachment(occurrencesLabel, space5px);
        formData.left = new FormAttachment(0);
        formData.right = new FormAttachment(100);
        formData.bottom = new FormAttachment(100);
        tableComposite.setLayoutData(formData);

        // Virtual table filled through ArrayContentProvider with the list built by
        // fillOccurrencesForFile. Rows are LineInfo objects, or a List holding an error message.
        resultsTableViewer = new TableViewer(tableComposite, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

        resultsTableViewer.getTable().setLinesVisible(true);
        resultsTableViewer.getTable().setHeaderVisible(true);
        resultsTableViewer.getTable().addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDoubleClick(MouseEvent e)
            {
                handleGoToSourceDoubleClick();
            }
        });
        resultsTableViewer.getTable().addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                handleResultLineSelection();
            }
        });

        resultsTableViewer.setContentProvider(ArrayContentProvider.getInstance());

        TableViewerColumn firstViewerColumn = new TableViewerColumn(resultsTableViewer, SWT.RIGHT);
        firstViewerColumn.getColumn().setText(Messages.getString(MainframeSearchViewer.class, "column.header.line"));
        firstViewerColumn.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                String lineNumber = "";
                if (element instanceof LineInfo)
                {
                    // Shows the 1-based line number. The error row is not a LineInfo, so its
                    // number cell stays empty.
                    lineNumber = "" + ((LineInfo) element).lineNo;
                }
                return lineNumber;
            }
        });
        // Line numbers take 10% of the table width and text takes 90%.
        this.tableColumnLayout.setColumnData(firstViewerColumn.getColumn(), new ColumnWeightData(10));

        TableViewerColumn secondColumn = new TableViewerColumn(resultsTableViewer, SWT.LEFT);
        secondColumn.getColumn().setText(Messages.getString(MainframeSearchViewer.class, "column.header.text"));
        secondColumn.setLabelProvider(new StyledCellLabelProvider() {
            @Override
            public void update(ViewerCell cell)
            {
                Object rowData = cell.getElement();
                if (rowData instanceof LineInfo)
                {
                    LineInfo li = (LineInfo) rowData;
                    cell.setText(li.lineText);
                    cell.setFont(font);
                    if (li.offsetInfo != null)
                    {
                        // One bold range per highlighted term, each positioned by its offset
                        // within the line text. For example, a term at offset 7 with length 4
                        // bolds the characters at positions 7 to 10.
                        StyleRange[] boldStyledRange = new StyleRange[li.offsetInfo.size()];
                        int i = 0;
                        for(OffAndLen ol : li.offsetInfo)
                        {
                            boldStyledRange[i] = new StyleRange(ol.offset, ol.len, null, null);
                            boldStyledRange[i].font = boldFont;
                            i++;
                        }
                        cell.setStyleRanges(boldStyledRange);
                    }
                    cell.getBounds().width = 200; // todo must be set dynamically! (use li.offsetInfo?)
                    super.update(cell);
                }
                else if (((List<?>)rowData).size() > 0)
                {
                    // Error row: a List whose first element is the access-error message; its
                    // second element is not shown.
                    cell.setText((String) (((List<?>) rowData).get(0)));
                }
            }
        });
        this.tableColumnLayout.setColumnData(secondColumn.getColumn(), new ColumnWeightData(90));
    }

    /**
     * Reads the filter values from data map and loads them into the UI controls.
     */
    @SuppressWarnings("unchecked")
    private void loadFiltersDataFromContext()
    {
        // Copies saved filter values into the widgets. Missing keys leave the widget defaults.
        Map<String, Object> data = descriptor.getState().getData();

        if (regexText != null && data.get(REGEX_KEY) != null)
        {
            regexText.setText((String) data.get(REGEX_KEY));
        }

        if (fileRegexText != null && data.get(PATTERN_KEY) != null)
        {
            fileRegexText.setText((String) data.get(PATTERN_KEY));
        }

        if (fileTypeText != null && data.get(SELECTED_FILE_TYPES_KEY) != null)
        {
            // Adopts the state's set instance, so later dialog edits update the state directly.
            selectedResTypes = (Set<ResType>) data.get(SELECTED_FILE_TYPES_KEY);
            StringBuilder sBuilder = new StringBuilder();
            for (ResType resType: selectedResTypes)
            {
                if (sBuilder.length() > 0)
                {
                    sBuilder.append(", ");
                }
                sBuilder.append(resType.getLabel());
            }
            fileTypeText.setText(sBuilder.toString());
        }

        if (checkRegexButton != null && data.get(ISREGEX_KEY) != null)
        {
            // Checks are applied in code, so no selection event fires and the state is not
            // rewritten.
            checkRegexButton.setSelection((Boolean) data.get(ISREGEX_KEY));
        }

        if (checkCommentsButton != null && data.get(ISCOMMENT_KEY) != null)
        {
            checkCommentsButton.setSelection((Boolean) data.get(ISCOMMENT_KEY));
        }
        if (checkPreviousButton != null && data.get(ISPREVIOUS_KEY) != null)
        {
            checkPreviousButton.setSelection((Boolean) data.get(ISPREVIOUS_KEY));
        }
        if (checkCaseButton != null && data.get(ISSENSITIVE_KEY) != null)
        {
            checkCaseButton.setSelection((Boolean) data.get(ISSENSITIVE_KEY));
        }
    }

    /**
     * Reads the project list from data map and loads them into the UI controls.
     */
    @SuppressWarnings("unchecked")
    private void loadProjectsListFromContext()
    {
        Map<String, Object> data = descriptor.getState().getData();
        // Projects that were selected last time; the list may be absent on first use.
        List<ProjectInfo> selInputProjects = (List<ProjectInfo>) data.get("PROJECT_LIST");
        List<ProjectInfo> allProjects = (List<ProjectInfo>) data.get("projects");

        // Only projects matching the descriptor's analysis type are offered.
        List<ProjectInfo> filteredProjects = com.ez.mainframe.gui.utils.Utils.filterProjects(allProjects, descriptor.getAnalysisType());

        availableProjectsList.fill(filteredProjects, selInputProjects);
        // Rebuilds PROJECT_LIST from what the widget actually has selected after filling.
        updateSelectedProjectsList();
    }

    /**
     * Updates the list of current selected projects (from the {@link #availableProjectsList}).
     */
    @SuppressWarnings("unchecked")
    private void updateSelectedProjectsList()
    {
        Map<String, Object> data = descriptor.getState().getData();
        List<ProjectInfo> selectedProjectsList = (List<ProjectInfo>) data.get("PROJECT_LIST");

        // Created on first use and stored. After that the same list instance is cleared and
        // refilled, so anyone holding it sees the change.
        if (selectedProjectsList == null)
        {
            selectedProjectsList = new ArrayList<>();
            data.put("PROJECT_LIST", selectedProjectsList);
        }
        selectedProjectsList.clear();
        for (int index : availableProjectsList.getList().getSelectionIndices())
        {
            // Looks the ProjectInfo up through the index-string key set by ProjectsListWrapper.
            selectedProjectsList.add((ProjectInfo) availableProjectsList.getList().getData(String.valueOf(index)));
        }
    }

    /**
     * Loads the search results from map in {@link #descriptor} into the UI controls.
     */
    @SuppressWarnings("unchecked")
    private void loadResultsFromContext()
    {
        Map<String, Object> data = descriptor.getState().getData();
        if (data.get(RESULTS_MAP_KEY) != null)
        {
            // Takes over the map instance from the state, so resultsMap and the state entry stay
            // one object. Each project is redisplayed, and its counts are added to the totals,
            // which start again from 0 since the viewer may have shown them before. No project is
            // selected in the new list, so the next selection fills its files.
            resultsMap = (Map<String, ResultProjectData>) data.get(RESULTS_MAP_KEY);
            totalFiles = 0;
            totalOccurrences = 0;
            selectedResultProject = "";
            for (String projectName: resultsMap.keySet())
            {
                displayResultProjectWithSummary(projectName);
            }
        }
    }

    /**
     * Builds the search query descriptor as required by the search service to execute the query.
     */
    class QueryDescriptor implements ISearchService.IQueryDescriptor
    {
        /**
         * Values are read from the state map once, when the descriptor is built at search start.
         * Missing keys become "" or false, so editing a field during a search does not change that
         * search. File types and previous paths are read later, when the service asks for them.
         */
        String fileRegex;
        String contentRegex;
        boolean comments;
        boolean sensitive;
        boolean isRegex;
        boolean previous;

        QueryDescriptor(MainframeSearchDescriptor descriptor)
        {
            if (descriptor.getState().getData().get(PATTERN_KEY) != null)
            {
                fileRegex = (String) descriptor.getState().getData().get(PATTERN_KEY);
            }
            else
            {
                fileRegex = "";
            }
            if (descriptor.getState().getData().get(REGEX_KEY) != null)
            {
                contentRegex = (String) descriptor.getState().getData().get(REGEX_KEY);
            }
            else
            {
                contentRegex = "";
            }
            if (descriptor.getState().getData().get(ISCOMMENT_KEY) != null)
            {
                comments = (Boolean) descriptor.getState().getData().get(ISCOMMENT_KEY);
            }
            else
            {
                comments = false;
            }
            if (descriptor.getState().getData().get(ISSENSITIVE_KEY) != null)
            {
                sensitive = (Boolean) descriptor.getState().getData().get(ISSENSITIVE_KEY);
            }
            else
            {
                sensitive = false;
            }
            if (descriptor.getState().getData().get(ISREGEX_KEY) != null)
            {
                isRegex = (Boolean) descriptor.getState().getData().get(ISREGEX_KEY);
            }
            else
            {
                isRegex = false;
            }
            if (descriptor.getState().getData().get(ISPREVIOUS_KEY) != null)
            {
                previous = (Boolean) descriptor.getState().getData().get(ISPREVIOUS_KEY);
            }
            else
            {
                previous = false;
            }
        }

        @Override
        public String getFileRegex()
        {
            return fileRegex;
        }

        @Override
        public String getContentRegex()
        {
            return contentRegex;
        }

        @Override
        public boolean inComment()
        {
            return comments;
        }

        @Override
        public boolean isCaseSensitive()
        {
            return sensitive;
        }

        @Override
        public boolean isRegularExpression()
        {
            return isRegex;
        }

        @Override
        public boolean isPrevious()
        {
            return previous;
        }

        @Override
        public Set<String> getPreviousPaths(String projectName)
        {
            // Read live from previousResultsMap; null when no earlier search recorded the project,
            // or after the Search button cleared the map.
            return previousResultsMap.get(projectName);
        }

        @Override
        public List<Pair<Integer, Boolean>> getEnabledFileTypes()
        {
            // Built from selectedResTypes at call time, not at construction. Each enabled file
            // type code comes with its row flag, so a code listed under two selected types with
            // different flags (31 for MFS files and JCL procedure folders) is sent with both.
            List<Pair<Integer, Boolean>> ret = new ArrayList<>();
            for (ResType resType: selectedResTypes)
            {
                ret.addAll(fileTypesPerResType.get(resType));
            }
            return ret;
        }
    }

    /**
     * Performs the search query in all included projects and displays the results in the {@link #resultProjectsList}.
     * @param actionManager action manager
     */
    private void doQuery(IActionManager actionManager)
    {
        // Starts a new search: clears old results, then schedules one user job per selected
        // project. Every job uses the same SearchService and QueryDescriptor.
        L.debug("starting search");

        // Results are cleared before the selection is read. The model is reset at once, and the
        // widgets are reset by a posted runnable.
        clearResults();

        final List<ProjectInfo> currentSelectedProjects = new ArrayList<>();

        // The live widget selection is used here, not PROJECT_LIST from the state.
        for (int index: availableProjectsList.getList().getSelectionIndices())
        {
            currentSelectedProjects.add((ProjectInfo) availableProjectsList.getList().getData(String.valueOf(index)));
        }

        final int selectedProjectsCount = currentSelectedProjects.size();
        if (selectedProjectsCount == 0)
        {
            // no search job will run to re-enable the input
            enableInput(true);
        }
        analysisStartTime = System.currentTimeMillis();
        L.info("{} - start time: {}", descriptor.getAnalysisType().toString(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        noOfFinishedJobs = 0;
        isSearchFinished = false;
        // One service and one query snapshot are shared by all project jobs of this search.
        final ISearchService ss = new SearchService();
        final QueryDescriptor qd = new QueryDescriptor(descriptor);
        int idx = 0;

        // The action is audited once per search, not once per project.
        if (descriptor.getAction().isAuditable())
            ((IAudit) descriptor.getAction()).auditAnalysis();

        for (final ProjectInfo projectInfo: currentSelectedProjects)
        {
            Job j = new Job(Messages.getString(MainframeSearchViewer.class, "search.in.project", new String[] { projectInfo.getName() }))
            {
                @Override
                protected IStatus run(IProgressMonitor monitor)
                {
                    SubMonitor childMonitor = SubMonitor.convert(monitor, 100);

                    // Each job gets its own handler bound to its project, so concurrent jobs write
                    // to separate resultsMap entries.
                    ResultAdder ra = new ResultAdder(projectInfo);
                    // Progress ticks of 20, then 60 for the query, then 10 cover 90 of the 100
                    // units; done() completes the rest.
                    childMonitor.worked(20);

                    String projectName = projectInfo.getName();
                    ss.doQuery(projectName, qd, ra, childMonitor.newChild(60));

                    // A reply without any item leaves the project with the no-results message, as
                    // a missing reply does.
                    if (!resultsMap.containsKey(projectName))
                    {
                        ra.onResult(Messages.getString(MainframeSearchViewer.class, "no.results"));
                    }
                    // read the result for this project and store all found paths in the map
                    ResultProjectData resultPrjData = resultsMap.get(projectName);
                    // The entry was created by ResultAdder.onResult, while ss.doQuery ran or just
                    // above. This reads back what the handler collected for this project.
                    List<SearchItem> resultsList = resultPrjData.getResultSearchItems();
                    // The project's old paths are replaced with this search's hits, so a later
                    // search with "previous" ticked looks only at these files.
                    previousResultsMap.remove(projectName);
                    Set<String> currentResultPaths = new HashSet<>();

                    // Message-only items have no path and are skipped.
                    for (int i = 0; i < resultsList.size(); i++)
                    {
                        if (resultsList.get(i).getPath() != null)
                            currentResultPaths.add(resultsList.get(i).getPath());
                    }

                    previousResultsMap.put(projectName, currentResultPaths);
                    // add the new result project to the result list
                    displayResultProjectWithSummary(projectName);
                    // The project is added to the list by a posted runnable, before this job
                    // counts itself as finished.
                    childMonitor.worked(10);

                    // The counter is shared and synchronized, so exactly one job sees the final
                    // count.
                    int finishedJobs = incFinishedJobs();

                    // The last job finishes the search. Its posted runnables run after the
                    // earlier-posted displayResultProjectWithSummary runnables of all jobs, so the
                    // first-project selection sees the full list.
                    if (finishedJobs == selectedProjectsCount)
                    {
                        // select the first project in the projects list
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                forceFirstPrjSelection();
                            }
                        });

                        // Measured from the start of doQuery to the end of the last job.
                        long analysisDuration = System.currentTimeMillis() - analysisStartTime;
                        L.info("{} - search duration: {} ms.", descriptor.getAnalysisType().toString(), analysisDuration);
                        isSearchFinished = true;

                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                enableInput(true);
                            }
                        });
                    }
                    childMonitor.done();
                    return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
                }
            };
            // For example, with 7 projects the jobs go to groups 0,1,2,3,4,0,1, and each group
            // runs one job at a time, so at most 5 run together. With 4 or fewer projects no
            // groups are used and all jobs run at once.
            if (currentSelectedProjects.size() >= MAXIM_PARALLEL_REQUEST)
            {
                JobGroup jg = getJobGroup(idx++, currentSelectedProjects.size());
                j.setJobGroup(jg);
            }
            j.setUser(true);
            j.schedule();
        }
    }

    /**
     * Lazily creates the group for idx modulo MAXIM_PARALLEL_REQUEST, with a maximum of one thread
     * and a seed count of total / MAXIM_PARALLEL_REQUEST. For example, 12 projects give a seed of
     * 2.
     */
    private JobGroup getJobGroup(int idx, int total)
    {
        int gNo = idx % MAXIM_PARALLEL_REQUEST;
        JobGroup jg = jobGroups.get(gNo);
        if (jg == null)
        {
            jg = new JobGroup(String.valueOf(gNo), 1, total / MAXIM_PARALLEL_REQUEST);
            jobGroups.put(gNo, jg);
        }
        return jg;
    }

    private synchronized int  incFinishedJobs()
    {
        // Synchronized on the viewer, which also guards updateTotals.
        return ++noOfFinishedJobs;
    }

    /**
     * Forces the selection of the first project in the projects list.
     */
    private void forceFirstPrjSelection()
    {
        // Called only after every selected project has an entry, since a project without results
        // still gets the no-results item, so index 0 exists.
        resultProjectsList.setSelection(0);
        String prjDisplayText = resultProjectsList.getItem(0);
        String projectName = (String) resultProjectsList.getData(prjDisplayText);
        handleResultProjectSelection(projectName);
        // The first completed search turns export on; clearResults turns it off again.
        if (!exportToCSVButton.getEnabled())
        {
            exportToCSVButton.setEnabled(true);
            exportToCSVButton.setImage(imgRegistry.get(IMAGE_EXPORT_KEY));
        }
    }

    private void clearResults()
    {
        // Cleared in place. This may be the instance stored in the state, so saved results are
        // dropped too.
        if (resultsMap != null)
        {
            resultsMap.clear();
        }

        totalFiles = 0;
        totalOccurrences = 0;
        selectedResultProject = "";
        selectedResultFileIndex = -1;
        selectedResultLineIndex = -1;
        // Discards the previous search's groups so new groups are sized for the new project count.
        jobGroups.clear();

        // May be called from the display thread; the widget reset is still posted so it runs in
        // order with other queued UI updates.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                resultsLabel.setText(Messages.getString(MainframeSearchViewer.class, "results.label.text"));
                exportToCSVButton.setEnabled(false);
                exportToCSVButton.setImage(imgRegistry.get(IMAGE_DISABLE_EXPORT_KEY));
                filesLabel.setText(Messages.getString(MainframeSearchViewer.class, "files.label.text"));
                occurrencesLabel.setText(Messages.getString(MainframeSearchViewer.class, "occurrences.label.text"));
                if (resultProjectsList != null)
                {
                    resultProjectsList.removeAll();
                }
                if (resultFileList != null)
                {
                    resultFileList.removeAll();
                }
                if (resultsTableViewer.getTable() != null)
                {
                    resultsTableViewer.getTable().removeAll();
                }

            }
        };

        Display.getDefault().asyncExec(runnable);
    }

    /**
     * Result handler for one project's search job. It runs on that job's thread and files every
     * reply under that project's resultsMap entry.
     */
    class ResultAdder implements IResultHandler
    {
        public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5737-B16\n© Copyright IBM Corp. 2003, 2019.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
        /** Identification of the project to which these search results belong */
        private ProjectInfo projectInfo;

        public ResultAdder(ProjectInfo projectInfo)
        {
            this.projectInfo = projectInfo;
        }

        @Override
        public void onResult(String msgResult)
        {
            // Wraps a plain message in an item with only errMsg set. Its path stays null, so it
            // lists as a message line rather than a file.
            SearchItem fakeSearchItem = new SearchItem();
            fakeSearchItem.setErrMsg(msgResult);
            onResult(fakeSearchItem);
        }

        @Override
        public void onResult(SearchItem sItem)
        {
            // get into results map the info for current project
            ResultProjectData resultPrjData = resultsMap.get(projectInfo.getName());
            // The entry is created on the first item of any kind, so even a project whose only
            // reply is an error appears in the results.
            if (resultPrjData == null)
            {
                // create the ResultProjectData instance for current project
                resultPrjData = new ResultProjectData(projectInfo);
                resultsMap.put(resultPrjData.getProjectName(), resultPrjData);

                Map<String, Object> data = descriptor.getState().getData();
                // The first project to get a result puts the shared map into the state; later ones
                // find it there.
                if (data.get(RESULTS_MAP_KEY) == null)
                {
                    // put the map into state - only once the first project will put the
                    // reference to map in descriptor.data
                    data.put(RESULTS_MAP_KEY, resultsMap);
                }
            }
            // add current search item to ResultProjectData instance
            resultPrjData.addSearchItem(sItem);
        }

        @Override
        public void onError(String msg)
        {
            // Errors are shown like results: as a message line under the project.
            onResult(msg);
        }

        @Override
        public void onSummary(int noOfFiles, int occurrences)
        {
            // get the ResultProjectData for current project
            ResultProjectData resultPrjData = resultsMap.get(projectInfo.getName());
            // The summary is kept only if an item was already recorded for the project; otherwise
            // it is ignored.
            if (resultPrjData != null)
            {
                resultPrjData.setNumberOfFiles(noOfFiles);
                resultPrjData.setOccurrences(occurrences);
            }
        }
    }

    /**
     * Updates the displayed totals for files and occurrences.
     *
     * @param filesCount files count
     * @param occurrsCount occurrences count
     */
    private synchronized void updateTotals(Integer filesCount, Integer occurrsCount)
    {
        // For example, projects with 3 files and 10 occurrences and with 1 file and 4 occurrences
        // bring the totals to 4 and 14. Callers run on the display thread because the label is set
        // here.
        totalFiles += filesCount;
        totalOccurrences += occurrsCount;
        String resultsLabelText = Messages.getString(MainframeSearchViewer.class, "results.label.text");

        String totalsSummaryText = Messages.getString(MainframeSearchViewer.class, "totals.summary.text", new String[] { String.valueOf(totalFiles), String.valueOf(totalOccurrences) });
        resultsLabel.setText(resultsLabelText + " " + totalsSummaryText);
    }

    /**
     * Sets the files summary label for a selected project.
     *
     * @param projectName project name
     */
    private void setFilesSummaryLabel(String projectName)
    {
        ResultProjectData resultPrjData = resultsMap.get(projectName);
        // -1 stands for "unknown" when the project has no entry. Only a positive count is
        // appended, so 0 shows the bare label.
        int noOfFiles = -1;
        if (resultPrjData != null)
        {
            noOfFiles = resultPrjData.getNumberOfFiles();
        }
        String filesLabelText = Messages.getString(MainframeSearchViewer.class, "files.label.text");
        filesLabel.setText((noOfFiles > 0) ? filesLabelText + " " + noOfFiles : filesLabelText);
    }

    /**
     * Fills the list of files for a selected project into {@link #resultFileList} list viewer.
     *
     * @param projectName project name
     */
    private void fillFilesForProject(String projectName)
    {
        // Rebuilds the file list for one project, sorted by display text, and opens the first
        // file's lines. Index keys are written after sorting.
        resultFileList.removeAll();
        selectedResultFileIndex = -1;
        ResultProjectData resultPrjData = resultsMap.get(projectName);
        List<SearchItem> resultsList = resultPrjData.getResultSearchItems();
        setFilesSummaryLabel(projectName);
        if ((resultsList != null) && !resultsList.isEmpty())
        {
            List<Pair<String, SearchItem>> fileNamesList = new ArrayList<>();
            for (SearchItem resultItem: resultsList)
            {
                String filePath = resultItem.getPath();
                String displayText = null;
                if (filePath != null && !filePath.isEmpty())
                {
                    displayText = filePath;
                    // Only backslash separators are recognised. For example, "A\B\PROG1" shows
                    // "PROG1"; a path with no backslash, or one only at position 0, is shown
                    // whole.
                    int sepIndex = filePath.lastIndexOf("\\");
                    if (sepIndex > 0)
                    {
                        displayText = filePath.substring(sepIndex + 1);
                    }
                }
                else
                // actually we have an error message
                {
                    // A message item has no path, so its message text stands in for the file name.
                    displayText = resultItem.getErrMsg();
                }
                fileNamesList.add(new Pair<String, SearchItem>(displayText, resultItem));
            }
            // Files and messages are sorted together, ignoring case.
            Collections.sort(fileNamesList, new Comparator<Pair<String, SearchItem>>()
            {
                @Override
                public int compare(Pair<String, SearchItem> o1, Pair<String, SearchItem> o2)
                {
                    return o1.getFirst().compareToIgnoreCase(o2.getFirst());
                }
            });

            for (Pair<String, SearchItem> pair: fileNamesList)
            {
                resultFileList.add(pair.getFirst());
                // Data keys follow the sorted position, which handleResultFileSelection and the
                // go-to-source handler rely on.
                resultFileList.setData(String.valueOf(resultFileList.getItemCount() - 1), pair.getSecond());
            }
            resultFileList.setSelection(0);
            // The project context is set by the caller right after this, so the first file is
            // shown without installing a file context.
            handleResultFileSelection(0, projectName, false);
        }
    }

    /**
     * Adds a new displayed result project to the resultProjectsList and updates the results
     * summary with the project result.
     *
     * @param projectName project name
     */
    private void displayResultProjectWithSummary(final String projectName)
    {
        // Posted to the display thread because search jobs call this. The list insert and the
        // totals update run there.
        Display.getDefault().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                ResultProjectData resultPrjData = resultsMap.get(projectName);
                if (resultPrjData == null)
                {
                    L.warn("project {} is not into the results map", projectName);
                }
                // add the project to the sorted list of result projects
                String[] displayedProjects = resultProjectsList.getItems();
                // Finds the sorted slot by adding the new text to a copy of the items and sorting
                // it case-insensitively. For example, items "Alpha" and "Gamma" plus "beta" sort
                // to Alpha, beta, Gamma, so the insert goes at index 1.
                List<String> workList = new ArrayList<>();
                workList.addAll(Arrays.asList(displayedProjects));
                workList.add(resultPrjData.getDisplayText());

                Collections.sort(workList, String.CASE_INSENSITIVE_ORDER);

                // insert the item at proper position
                int insertIndex = workList.indexOf(resultPrjData.getDisplayText());
                resultProjectsList.add(resultPrjData.getDisplayText(), insertIndex);
                // Maps the display text back to the project name for later selection handlers.
                resultProjectsList.setData(resultPrjData.getDisplayText(), projectName);

                // Each displayed project adds its own counts once to the shared totals.
                updateTotals(resultPrjData.getNumberOfFiles(), resultPrjData.getOccurrences());

            }
        });
    }

    /**
     * Builds another action context that will be used after file selection.
     *
     * @param pi project info instance
     * @param objectTypeList - the list of inputs that will represent current project/program/file/node
     * @return the built context
     */
    private IActionContext buildContext(ProjectInfo pi, List<EZObjectType> objectTypeList)
    {
        // Builds an action context whose data holds the analysis inputs, the "projects" entry
        // copied from the state, and the source view's id paired with this browser's secondary id.
        List<EZObjectType> inputTypes = new ArrayList<>(objectTypeList);
        Map<String, Object> currentData = descriptor.getState().getData();
        // The map is created once, so data added later by ContextRunnable, such as the selection,
        // is kept.
        final Map<String, Object> data = new HashMap<>();
        data.put("ANALYSIS_TYPE_INPUTS", inputTypes);
        data.put("projects", currentData.get("projects"));
        data.put("sourceView",
            new Pair<String, String>("com.ez.analysisbrowser.views.AnalysisBrowserView", ((BrowserManager) manager).getViewSecondaryId()));

        IActionContext ac = new IActionContext()
        {
            @Override
            public String getId()
            {
                return "com.ez.analysis.mainframe.search.project";
            }

            @Override
            public Map<String, Object> getData()
            {
                return data;
            }

            @Override
            public IActionContext getClone()
            {
                return null;
            }
        };
        return ac;
    }

    /**
     * Handles the selection of the result project.
     *
     * @param projectName = the full name of the selected project
     */
    private void handleResultProjectSelection(String projectName)
    {
        // A different project refills the files and installs the project context. Reselecting the
        // same project only reinstalls its context, and only when a file or line context replaced
        // it.
        if (!selectedResultProject.equalsIgnoreCase(projectName))
        {
            selectedResultProject = projectName; // save the selected project
            // Files are filled before the context is set. The context setter then clears the file
            // flag, so clicking the already selected first file still installs its file context.
            fillFilesForProject(projectName);
            handleContextForResultPrjSelection(projectName);
            actionContextLoadedForProject = true;
            // Focus returns to the project list, because filling the files selects the first file.
            resultProjectsList.setFocus();
        }
        else if (!actionContextLoadedForProject)
        {
            // reload the context for the same project after it was replaced
            handleContextForResultPrjSelection(projectName);
            actionContextLoadedForProject = true;
        }
    }

    /**
     * Sets the action context for project selection (node = project). This new context is stored
     * in the data map under {@link #CONTEXT_STATE} and is set as a current context to the manager.
     *
     * @param projectName project name
     */
    private void handleContextForResultPrjSelection(String projectName)
    {
        // Installs a context describing the single selected project: PROJECT_LIST with that
        // project, the available projects, a project analysis input and a StructuredSelection of
        // the ProjectInfo.
        ResultProjectData resultPrjData = resultsMap.get(projectName);
        ProjectInfo projectInfo = resultPrjData.getProjectInfo();
        List<ProjectInfo> selectedProjectsList = new ArrayList<>();
        selectedProjectsList.add(projectInfo);
        final Object availablePrjs = descriptor.getState().getData().get("projects");

        List<EZObjectType> inputs = new ArrayList<>();
        inputs.add(createProjectInputType(projectInfo));

        IActionContext context = new AbstractActionContext()
        {
            @Override
            public Map<String, Object> getData()
            {
                // A fresh map is built on every getData call, so callers cannot keep data written
                // into it.
                Map<String, Object> data = new HashMap<>();
                data.put("PROJECT_LIST", selectedProjectsList);
                data.put("projects", availablePrjs);
                data.put("ANALYSIS_TYPE_INPUTS", inputs);

                StructuredSelection selection = new StructuredSelection(projectInfo);
                if (selection != null)
                {
                    data.put("selection", selection);
                    data.put("unique identifier of the property sheet page contributor", "ezresource.contributor");
                }

                return data;
            }

            @Override
            public String getId()
            {
                return descriptor.getId();
            }
        };
        // Saved in the state as well as handed to the manager, so a recreated viewer can find the
        // last context.
        descriptor.getState().getData().put(CONTEXT_STATE, context);
        manager.setCurrentContext(context);
        // Clearing the lower-level flags makes the next click on the current file or line
        // reinstall its context.
        actionContextLoadedForFile = false;
        actionContextLoadedForLine = false;
    }

    private EZObjectType createProjectInputType(ProjectInfo projectInfo)
    {
        // A project analysis input whose entity id has a single project segment; the ProjectInfo
        // is also attached as a property.
        EZObjectType inputType = new EZSourceProjectInputType();
        EZEntityID entity = new EZEntityID();
        inputType.setEntID(entity);
        entity.addSegment(new EZSourceProjectIDSg(projectInfo));

        inputType.setName(projectInfo.getName());
        inputType.addProperty("PROJECT_INFO", projectInfo);
        inputType.setContext(AnalysisBrowserContext.class);
        return inputType;
    }

    /**
     * Opens the selected file in an editor, at the selected occurrence line if any.
     */
    private void handleGoToSourceDoubleClick()
    {
        // Without a selected file there is nothing to open, so the handler returns.
        int selIndex = resultFileList.getSelectionIndex();
        if (selIndex == -1)
        {
            return;
        }

        SearchItem selSearchItem = (SearchItem) resultFileList.getData(String.valueOf(selIndex));

        final String resourcePath = selSearchItem.getPath();
        // Message items have no path and cannot be opened.
        if (resourcePath == null)
        {
            return;
        }

        TableItem tis[] = resultsTableViewer.getTable().getSelection();
        // Only a LineInfo row gives a position; the error row holds a List instead.
        LineInfo lineInfo = (tis != null && tis.length > 0 && tis[0].getData() instanceof LineInfo) ? ((LineInfo) tis[0].getData()) : null;
        // Without a selected line (no row, or the error row of a file that could not be read) the
        // editor opens at line 0 with no range. bounds holds {line, length of the first highlighted
        // term}.
        final int lineNo = (lineInfo != null) ? lineInfo.lineNo : 0;
        List<OffAndLen> offsetsList = (lineInfo != null) ? lineInfo.offsetInfo : null;
        OffAndLen firstTermOffset = (offsetsList != null) ? offsetsList.get(0) : null;
        int length = (firstTermOffset != null) ? firstTermOffset.len : 0;
        final int[] bounds = new int[] {lineNo, length};
        // idx is the flattened term index from fillLineDetails, counted over all occurrences and
        // their terms, or -1 without a highlighted term.
        int idx = (firstTermOffset != null) ? firstTermOffset.idx: -1;
        List<List<SearchItem.OffsetInfo>> fileOffsetsList = selSearchItem.getOffsets();

        SearchItem.OffsetInfo firstTermOffsetInfo = null;

        if (idx > -1)
        {
            int termCount = fileOffsetsList.get(0).size();
            // Divides by the number of terms per occurrence. For example, with 3 terms per
            // occurrence, idx 7 gives occurrence 2 (7 / 3), and that occurrence's first term
            // supplies the start and end offsets.
            int occurrenceIdx = idx == 0 ? 0 : idx / termCount;

            List<SearchItem.OffsetInfo> termsOffsetsList = fileOffsetsList.get(occurrenceIdx);
            firstTermOffsetInfo = termsOffsetsList.get(0);
        }
        // null offsets make the editor rely on the line and length in bounds alone.
        final int[] offsets = (firstTermOffsetInfo != null) ? new int[] {firstTermOffsetInfo.getStart(), firstTermOffsetInfo.getEnd()}: null;

        String prjDisplayText = resultProjectsList.getSelection()[0];
        final String projectName = (String) resultProjectsList.getData(prjDisplayText);

        // Opening is posted to the display thread. The editor id is derived from the item's type
        // info when it has one.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                String editorId = (selSearchItem.getTypeInfo() != null) ? TypeConvertor.convertToEditorType(selSearchItem.getTypeInfo()) : null;
                com.ez.mainframe.gui.utils.Utils.openEditor(resourcePath, bounds, offsets, editorId, projectName);
            }
        });
    }

    /**
     * Sets the action context to be used for file selection inside results.
     *
     * @param selIndex file index
     * @param projectName project name
     * @param updateContext
     */
    private void handleResultFileSelection(int selIndex, String projectName, boolean updateContext)
    {

        // A new index shows that file's lines and, if asked, its context. The same index only
        // reinstalls the file context, and only when a project or line context replaced it.
        if (selectedResultFileIndex != selIndex)
        {
            selectedResultFileIndex = selIndex;

            ResultProjectData resultPrjData = resultsMap.get(projectName);

            SearchItem searchItem = (SearchItem) resultFileList.getData(String.valueOf(selIndex));

            // Message items have no file: the table and occurrence label are cleared and no
            // context remains.
            if (searchItem.getPath() == null || searchItem.getPath().isEmpty())
            {
                // this is an error message item, not a file
                resultsTableViewer.getTable().removeAll();
                occurrencesLabel.setText(Messages.getString(MainframeSearchViewer.class, "occurrences.label.text"));
                descriptor.getState().getData().put(CONTEXT_STATE, null);
                manager.setCurrentContext(null);

            }
            else
            // real search item
            {
                // fill the result lines table
                fillOccurrencesForFile(searchItem);

                // handle context
                if (updateContext)
                {
                    // The context is built in the background and set by ContextRunnable; the flag
                    // is set right away.
                    handleContextForResultFileSelection(searchItem, resultPrjData.getProjectInfo());
                    actionContextLoadedForFile = true;
                }
            }
        }
        else if (!actionContextLoadedForFile)
        {
            // reload the context for the same file after it was replaced
            ResultProjectData resultPrjData = resultsMap.get(projectName);
            SearchItem searchItem = (SearchItem) resultFileList.getData(String.valueOf(selIndex));
            // handle context
            handleContextForResultFileSelection(searchItem, resultPrjData.getProjectInfo());
            actionContextLoadedForFile = true;
        }
    }

    private class OffAndLen
    {
        /**
         * Start column of one highlighted term within LineInfo.lineText.
         */
        int offset;
        /**
         * Term length, taken as end minus start of the requested offset it came from.
         */
        int len;
        /**
         * Flattened term index in the request; handleGoToSourceDoubleClick maps it back to an
         * occurrence.
         */
        public int idx;
    }

    /**
     * Inner class used to provide the content for the {@link #resultsTableViewer}.
     */
    private class LineInfo
    {
        /**
         * 1-based line number: the reply's line value plus one.
         */
        int lineNo;
        String lineText;
        /**
         * Highlighted terms in the line; empty when the reply listed none.
         */
        List<OffAndLen> offsetInfo;
    }

    /**
     * Fetches the file lines that contain the given offsets from the file service and passes each
     * line, as a LineInfo, to lif until lif returns false. Only a missing endpoint throws
     * IOException. A failed request or an unreadable reply is logged and yields no lines.
     */
    private void fillLineDetails(String file, List<List<SearchItem.OffsetInfo>> offsetsList, Function<LineInfo, Boolean> lif, IProgressMonitor monitor) throws MalformedURLException, IOException
    {
        SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
        Map<Integer, SearchItem.OffsetInfo> offsets = new HashMap<>();
        String fileService = null;
        // The endpoint comes from the file server service when it is registered; without it the
        // method throws.
        FileServerService srv = (FileServerService) ServiceUtils.getService(FileServerService.class);
        if (srv != null)
        {
            fileService = srv.getLAOEndpoint();
        }

        subMonitor.worked(10);
        if (fileService != null)
        {
            StringBuilder offsetQuery = new StringBuilder(fileService);
            offsetQuery.append("?");
            // The file path is URL-encoded as UTF-8 into the f parameter.
            offsetQuery.append("f=").append(URLEncoder.encode(file, "UTF-8"));

            int idx = 0;
            // Offsets are flattened in order and one o parameter is added per term start. For
            // example, occurrences [[a,b],[c,d]] give indexes 0..3 mapping to a,b,c,d and "&o="
            // followed by each start in that order.
            for(List<SearchItem.OffsetInfo> termsOffsetsList : offsetsList)
            {
                for(SearchItem.OffsetInfo oi : termsOffsetsList)
                {
                    offsets.put(idx++, oi);
                    offsetQuery.append("&o=").append(oi.getStart());
                }
            }
            subMonitor.worked(10);
            // null when no SSO service is available or the request threw; then no lines are
            // produced.
            String content = runRequest(offsetQuery.toString());
            subMonitor.worked(50);
            if (content != null)
            {
                JsonReader reader = null;
                try
                {
                    reader = Json.createReader(new StringReader(content));
                    JsonObject root = reader.readObject();
                    subMonitor.worked(20);
                    // A reply with ok false, or without data, produces no lines and no error.
                    boolean ok = root.getBoolean("ok");
                    if (ok)
                    {
                        final JsonArray data = root.getJsonArray("data");
                        if (data != null)
                        {
                            for (int i = 0; i < data.size(); i++)
                            {
                                JsonObject lineInfo = data.getJsonObject(i);
                                final int lineNo = lineInfo.getInt("line");
                                String lineText = lineInfo.getString("text");
                                // When "text" is present it is base64, decoded with the reply's
                                // "encoding" field as the charset.
                                final JsonString jsonLineText = lineInfo.getJsonString("text");
                                if (jsonLineText != null)
                                {
                                    byte[] bytes = Base64.getDecoder().decode(jsonLineText.getString());
                                    lineText = new String(bytes, root.getString("encoding"));
                                }
                                List<OffAndLen> oInfo = new ArrayList<>();
                                JsonArray offsetsInLine = lineInfo.getJsonArray("oil");
                                if (offsetsInLine != null)
                                {
                                    for (int ii = 0; ii < offsetsInLine.size(); ii++)
                                    {
                                        JsonObject ofs = offsetsInLine.getJsonObject(ii);
                                        int o = ofs.getInt("offset");
                                        int ix = ofs.getInt("idx");
                                        // The reply names each hit by its request index, which
                                        // recovers the original term's length.
                                        SearchItem.OffsetInfo oi = offsets.get(ix);
                                        int len = oi.getEnd() - oi.getStart();
                                        OffAndLen offLen = new OffAndLen();
                                        offLen.len = len;
                                        offLen.offset = o;
                                        offLen.idx = ix;
                                        oInfo.add(offLen);
                                    }
                                }

                                // create the content object instance for 1 row into the table
                                LineInfo li = new LineInfo();
                                li.lineNo = lineNo + 1;
                                li.lineText = lineText;
                                li.offsetInfo = oInfo;
                                // A false return, such as after a cancellation, stops reading the
                                // remaining lines.
                                boolean more = lif.apply(li);
                                if (!more)
                                    break;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any parse failure ends reading silently for the caller: lines already passed
                    // to lif stay, and the rest are skipped.
                    L.error("while parsing reply", e);
                }
                finally
                {
                    if (reader != null)
                    {
                        reader.close();
                    }
                }
            }
        }
        else
        {
            throw new IOException("cannot obtain fileservice endpoint");
        }
        subMonitor.done();
    }

    /**
     * Sends a GET-style request through the SSO service and returns the body. A non-200 code shows
     * an error dialog but still returns the body, and an exception shows a dialog and returns what
     * was read, usually null.
     */
    private String runRequest(String endpoint) throws IOException
    {
        String ret = null;
        // A malformed endpoint throws here, before any service lookup, and reaches the caller as
        // IOException.
        URL url = new URL(endpoint);
        SSOService sso = (SSOService) ServiceUtils.getService(SSOService.class);
        if (sso != null)
        {
            HttpResponseConsumer consumer = new HttpResponseConsumer();

            try
            {
                sso.request(url, consumer);
                ret = consumer.getContent();

                if (consumer.getHttpCode() != 200)
                {
                    String msg = Messages.getString(MainframeSearchViewer.class, "requestFileAtOffset.response.error", new String[] { String.valueOf(consumer.getHttpCode()) });
                    LogUtil.displayErrorMessage(new Status(IStatus.ERROR, "com.ez.analysis.mainframe.search", msg, null), false);
                }
            }
            catch (Exception ex)
            {
                LogUtil.displayErrorMessage(new Status(IStatus.ERROR, "com.ez.analysis.mainframe.search", Messages.getString(MainframeSearchViewer.class, "requestFileAtOffset.error.message"), ex), false);
                L.error("error getting content at offset", ex);
            }
        }
        else
        {
            // Without the SSO service nothing is requested and null is returned.
            L.error("cannot find SSOService!");
        }

        return ret;
    }

    /**
     * Fills the result occurrences table viewer with the occurrences of selected file in the project.
     *
     * @param searchItem - search result item with the file details.
     */
    private void fillOccurrencesForFile(final SearchItem searchItem)
    {
        // Runs on the display thread: the old rows disappear at once, while the new lines are
        // loaded by a background job.
        resultsTableViewer.getTable().removeAll();
        selectedResultLineIndex = -1;

        Job readOccurrenceLinesJob = new Job(Messages.getString(MainframeSearchViewer.class, "load.occurrencesLines.job.name"))
        {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                // Reports the occurrence count, decides whether lines are shown, reads them if so,
                // and posts the table update to the display thread.
                SubMonitor subMonitor = SubMonitor.convert(monitor);
                subMonitor.subTask(Messages.getString(MainframeSearchViewer.class, "load.occurrencesLines.task.name"));

                String filePath = searchItem.getPath();
                List<List<SearchItem.OffsetInfo>> offsetsList = searchItem.getOffsets();
                subMonitor.worked(10);

                // A file without offsets leaves the table empty and the label unchanged.
                if ((offsetsList != null) && !offsetsList.isEmpty())
                {
                    // update the total occurrences info for current file
                    final int occurrences = offsetsList.size();
                    // The count is the number of occurrences, one per inner offset list, not the
                    // number of highlighted terms.
                    final String occurrencesLabelText = Messages.getString(MainframeSearchViewer.class, "occurrences.label.text");

                    Display.getDefault().asyncExec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            occurrencesLabel.setText(((occurrences >= 0) ? occurrencesLabelText + " " + occurrences : occurrencesLabelText));
                        }
                    });

                    final List<Object> tableData = new ArrayList<>();
                    try
                    {
                        // check if the file is accessible through "go to source"
                        Collection<IGoToSourceService> viewSrcContributors = EZWorkspace.getInstance().getViewSourceContributors();
                        // Lines are read only when no go-to-source contributor accepts the path
                        // and the remote-path hook does not claim it. Otherwise the table is
                        // hidden.
                        boolean isShared = true;
                        if (viewSrcContributors != null)
                        {
                            for (IGoToSourceService goToService : viewSrcContributors)
                            {
                                Map<String, Properties> map = new HashMap<>();
                                map.put(searchItem.getPath(), new Properties());
                                if (goToService.isEnableGoToSource(map))
                                {
                                    isShared = false;
                                    break;
                                }
                            }
                        }
                        if (isShared && HookUtils.isRdzAdditionsAvailable() && HookUtils.isValitRemotePath(filePath))
                        {
                            isShared = false;
                        }
                        // Stored on the viewer so the posted runnable can read the decision.
                        resultsTableViewer.setData(FILE_IS_SHARED_KEY, isShared);

                        // read the file lines - read only lines containing found terms
                        if (isShared)
                        {
                            // Each line is added to the table rows as it arrives; a cancelled job
                            // stops reading.
                            fillLineDetails(filePath, offsetsList, new Function<LineInfo, Boolean>()
                            {
                                @Override
                                public Boolean apply(LineInfo li)
                                {
                                    tableData.add(li);
                                    if (monitor.isCanceled())
                                        return false;
                                    return true;
                                }
                            }, SubMonitor.convert(subMonitor, 80));
                        }
                    }
                    catch (IOException e)
                    {
                        L.error("Error while getting file details: {} ", filePath, e);
                        LogUtil.displayErrorMessage(e, Messages.getString(MainframeSearchViewer.class, "file.access.error.text", new String[] { filePath }), Messages.getString(MainframeSearchViewer.class, "dialog.error.title"), Activator.getDefault(), false);
                        // Replaces the lines with a single error row, the List that the second
                        // column prints.
                        List<Object> row = new ArrayList<>(1);
                        row.add(Messages.getString(MainframeSearchViewer.class, "file.access.error.result.text", new String[] { filePath }));
                        row.add(searchItem.getTerm());
                        tableData.add(row);
                    }

                    // Widget changes are posted to the display thread after reading ends.
                    Display.getDefault().asyncExec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Boolean shared = (Boolean) resultsTableViewer.getData(FILE_IS_SHARED_KEY);
                            if ((shared != null) && (!shared))
                            {
                                // hide the results table viewer
                                resultsTableViewer.getTable().setSize(0, 0);
                                // Files whose lines are not shown collapse the occurrences pane to
                                // width 0 and split the space between projects and files.
                                resultsTableViewer.getControl().setVisible(false);
                                resultsSashForm.setWeights(new int[] { 50, 50, 0 });
                            }
                            else
                            {
                                // Shows the table again and restores the default split after a
                                // file that had hidden it.
                                resultsTableViewer.getControl().setVisible(true);
                                // The default split is restored only when an earlier file hid the
                                // pane, so a user-adjusted split stays.
                                if (resultsSashForm.getWeights()[2] == 0)
                                {
                                    resultsSashForm.setWeights(new int[] { 25, 25, 50 });
                                }
                                if (tableData.size() > 0)
                                {
                                    resultsTableViewer.setInput(tableData);
                                    resultsTableViewer.getTable().update();
                                    resultsTableViewer.getTable().getColumn(0).pack();
                                    resultsTableViewer.getTable().getColumn(1).pack();
                                }
                                if (resultsTableViewer.getTable().getItemCount() > 0)
                                {
                                    // Selecting the first row in code sends no selection event, so
                                    // no line context is installed until the user clicks a row.
                                    resultsTableViewer.getTable().setSelection(0);
                                }
                            }
                        }
                    });
                }
                // Logs the time from search start until this file's lines were shown, once the
                // search has completed.
                if (isSearchFinished)
                {
                    long analysisDuration = System.currentTimeMillis() - analysisStartTime;
                    L.info("{} - search duration after displaying results: {} ms.", descriptor.getAnalysisType().toString(), analysisDuration);
                }

                subMonitor.done();
                return (subMonitor.isCanceled()) ? Status.CANCEL_STATUS : Status.OK_STATUS;
            }
        };
        readOccurrenceLinesJob.setUser(true);
        readOccurrenceLinesJob.schedule();
    }

    /**
     * Sets the action context to be used for file selection inside results.
     *
     * @param searchItem info about the file
     * @param projectInfo project info instance
     */
    private void handleContextForResultFileSelection(final SearchItem searchItem, final ProjectInfo projectInfo)
    {
        // Items without type info get no file context. The project and line flags are still
        // cleared.
        if (searchItem.getTypeInfo() != null)
        {
            Job loadDataForModelJob = new Job(Messages.getString(MainframeSearchViewer.class, "load.data.for.context.actions.job"))
            {

                @Override
                protected IStatus run(IProgressMonitor monitor)
                {
                    // Runs under the project's connection handler with a shared lock. When no
                    // handler exists, only a trace is logged and the context is left unchanged.
                    IMFRunnable what = new ContextRunnable(projectInfo, searchItem, MainframeSearchViewer.this.manager);
                    try
                    {
                        IMFConnectionService service = (IMFConnectionService) ServiceUtils.getService(IMFConnectionService.class);
                        IMFProjectHandler ph = service.getProjectHandler(projectInfo.getName(), null);
                        if (ph != null)
                        {
                            try
                            {
                                // Lock failures and runnable errors are logged and the job still
                                // reports OK.
                                ph.submitWithLock(ph, what, LockType.Shared, new NullProgressMonitor());
                            }
                            catch (Exception ex)
                            {
                                L.error("Unexpected exception.", ex);
                            }
                        }
                        else
                        {
                            L.trace("no connection available for {}", projectInfo.getName());
                        }
                    }
                    catch (Exception ex)
                    {
                        L.error("Unexpected exception.", ex);
                    }
                    return Status.OK_STATUS;
                }

            };
            loadDataForModelJob.schedule();
        }
        else
        {
            L.debug("do not load data for an empty searchInfo");
        }
        // Cleared at once so the next project or line click reinstalls that context, even before
        // the background job finishes.
        actionContextLoadedForProject = false;
        actionContextLoadedForLine = false;
    }

    /**
     * Sets the action context to be used when a line is selected into results occurrences table.
     */
    private void handleResultLineSelection()
    {
        // A real row installs a line context when the row changes, or when another level replaced
        // it. An empty selection clears the context.
        int selIndex = resultsTableViewer.getTable().getSelectionIndex();
        if (selIndex > -1) // a valid index
        {
            if (selIndex != selectedResultLineIndex) // the new selected lineIndex is different than the previous one
            {
                selectedResultLineIndex = selIndex;
                handleContextForResultLineSelection();
                actionContextLoadedForLine = true;
            }
            else if (!actionContextLoadedForLine)
            {
                // reload the context for the same line after it was replaced
                handleContextForResultLineSelection();
                actionContextLoadedForLine = true;
            }
        }
        else
        // a null selection - reset the context
        {
            descriptor.getState().getData().put(CONTEXT_STATE, null);
            manager.setCurrentContext(null);
        }
    }

    /**
     * Sets the action context to be used for line selection inside results for Cobol files only. This new
     * context is stored in the data map under {@value #CONTEXT_STATE} and is set as a
     * current context to the manager.
     */

    private void handleContextForResultLineSelection()
    {
        final Object availablePrjs = descriptor.getState().getData().get("projects");
        // The file comes from the file list's current selection, so a file is selected whenever a
        // row is.
        SearchItem searchItem = (SearchItem) resultFileList.getData(String.valueOf(resultFileList.getSelectionIndex()));
        final String sourceFilePath = searchItem.getPath();

        boolean isCobol = false;
        // A line context is offered only for COBOL and COBOL include files, so not for an item
        // without type info. The type info holds the code as a string and the row flag as a
        // Boolean, so the code is converted to a string before comparing.
        List<Pair<Integer, Boolean>> cobolFileTypes = fileTypesPerResType.get(ResType.COBOL);
        for (Pair<Integer, Boolean> fileTypePair: cobolFileTypes)
        {
            String fileType = fileTypePair.getFirst().toString();
            if (searchItem.getTypeInfo() != null && fileType.equals(searchItem.getTypeInfo().getFirst()) && fileTypePair.getSecond().equals(searchItem.getTypeInfo().getSecond()))
            {
                isCobol = true;
                break;
            }
        }
        List<Pair<Integer, Boolean>> cobolIncludeTypes = fileTypesPerResType.get(ResType.COBOL_INCLUDE);
        for (Pair<Integer, Boolean> fileTypePair: cobolIncludeTypes)
        {
            String fileType = fileTypePair.getFirst().toString();
            if (searchItem.getTypeInfo() != null && fileType.equals(searchItem.getTypeInfo().getFirst()) && fileTypePair.getSecond().equals(searchItem.getTypeInfo().getSecond()))
            {
                isCobol = true;
                break;
            }
        }
        if (!isCobol)
        {
            descriptor.getState().getData().put(CONTEXT_STATE, null);
            manager.setCurrentContext(null);
            return;
        }

        // it is a Cobol file - can apply the context
        IStructuredSelection selection = (IStructuredSelection) resultsTableViewer.getSelection();
        LineInfo selRowData = (selection.getFirstElement() instanceof LineInfo) ? (LineInfo) selection.getFirstElement() : null;
        // The error row of a file that could not be read and a blank line have no source text to
        // select, so the context is cleared.
        if (selRowData == null || selRowData.lineText == null || selRowData.lineText.isEmpty())
        {
            descriptor.getState().getData().put(CONTEXT_STATE, null);
            manager.setCurrentContext(null);
            return;
        }

        final List<EZObjectType> inputs = new ArrayList<>();

        EZCobolSrcSelectionType objectType = new EZCobolSrcSelectionType();
        inputs.add(objectType);
        EZEntityID entityId = new EZEntityID();
        objectType.setEntID(entityId);
        Integer lineNumber = selRowData.lineNo;
        // A selection spanning exactly the chosen line, both start and end being the row's 1-based
        // number, with the line's text.
        EZCobolSrcSelectionSg cobolSrcSelectionSg = new EZCobolSrcSelectionSg(sourceFilePath, lineNumber, lineNumber, selRowData.lineText);
        entityId.addSegment(cobolSrcSelectionSg);

        // The project segment is taken from the selected result project, after the source
        // selection segment.
        String prjDisplayText = resultProjectsList.getSelection()[0];
        String projectName = (String) resultProjectsList.getData(prjDisplayText);
        ResultProjectData resultPrjData = resultsMap.get(projectName);
        ProjectInfo projectInfo = resultPrjData.getProjectInfo();
        EZSourceProjectIDSg ezsourcePrjSg = new EZSourceProjectIDSg(projectInfo);
        entityId.addSegment(ezsourcePrjSg);

        IActionContext context = new AbstractActionContext()
        {
            @Override
            public Map<String, Object> getData()
            {
                Map<String, Object> data = new HashMap<>();
                data.put("projects", availablePrjs);
                data.put("ANALYSIS_TYPE_INPUTS", inputs);
                return data;
            }

            @Override
            public String getId()
            {
                return descriptor.getId();
            }
        };
        // Saved in the state and installed on the manager; the project and file flags are cleared
        // so those levels reinstall their own context on the next click.
        descriptor.getState().getData().put(CONTEXT_STATE, context);
        manager.setCurrentContext(context);
        actionContextLoadedForProject = false;
        actionContextLoadedForFile = false;

    }

    /**
     * Builds the file-level action context inside a project connection. Type codes from the item's
     * type info choose which database lookup produces the analysis inputs and which node goes into
     * the selection.
     */
    private class ContextRunnable implements IMFRunnable
    {
        private ProjectInfo pi;
        private String resourcePath;
        private SearchItem searchItem;
        private IActionManager manager;

        public ContextRunnable(ProjectInfo pi, SearchItem searchItem, IActionManager manager)
        {
            this.pi = pi;
            // The path is read once here, and every lookup below uses it.
            this.resourcePath = searchItem.getPath();
            this.searchItem = searchItem;
            this.manager = manager;
        }

        @Override
        public void run(EZSourceConnection conn, IProgressMonitor monitor)
        {
            // Stays null when the type code is not handled, when nothing is found, or when a
            // lookup throws; the null context is then saved and installed, which clears any
            // earlier one.
            IActionContext ac = null;
            try
            {
                List<EZObjectType> objectTypeList = null;
                MainframeSourceNode mfSourceNode = null;

                String fileLabel = Messages.getString(MainframeSearchViewer.class, "propertiesView.label.file");

                // Program-like codes; the code 32 counts only with a false flag. The branches
                // below test disjoint codes, so at most one of them sets objectTypeList.
                if ("1".equals(searchItem.getTypeInfo().getFirst()) || "17".equals(searchItem.getTypeInfo().getFirst())
                    || "19".equals(searchItem.getTypeInfo().getFirst())
                    || "33".equals(searchItem.getTypeInfo().getFirst())
                    || "49".equals(searchItem.getTypeInfo().getFirst()) // assembler
                    || "51".equals(searchItem.getTypeInfo().getFirst())
                    || "52".equals(searchItem.getTypeInfo().getFirst())
                    || "53".equals(searchItem.getTypeInfo().getFirst())
                    || "54".equals(searchItem.getTypeInfo().getFirst())
                    || "55".equals(searchItem.getTypeInfo().getFirst())
                    || "56".equals(searchItem.getTypeInfo().getFirst())
                    || ("32".equals(searchItem.getTypeInfo().getFirst()) && !searchItem.getTypeInfo().getSecond())
                    || "57".equals(searchItem.getTypeInfo().getFirst())
                    || "67".equals(searchItem.getTypeInfo().getFirst())
                    || "68".equals(searchItem.getTypeInfo().getFirst())
                    || "69".equals(searchItem.getTypeInfo().getFirst())
                    || "70".equals(searchItem.getTypeInfo().getFirst())
                    || "71".equals(searchItem.getTypeInfo().getFirst())
                    || "72".equals(searchItem.getTypeInfo().getFirst())
                )
                {
                    objectTypeList = buildProgramInputs(conn, pi, resourcePath);
                    if (!objectTypeList.isEmpty())
                    {
                        EZObjectType objType = objectTypeList.get(0);
                        EZSourceProgramIDSg prgIDSg = (EZSourceProgramIDSg) objType.getEntID().getSegment(EZSourceProgramIDSg.class);
                        // The node label starts with the program type of the first row found.
                        String programType = com.ez.mainframe.data.utils.Utils.getPrgType(prgIDSg.getTypeId().toString());
                        mfSourceNode = new MainframeSourceNode(programType + " " + fileLabel, resourcePath);
                    }
                    else
                    {
                        L.debug("cannot find program for path: {}", resourcePath);
                    }
                }
                if ("2".equals(searchItem.getTypeInfo().getFirst()) // COBOL INCLUDE
                    || "23".equals(searchItem.getTypeInfo().getFirst()) && !searchItem.getTypeInfo().getSecond()
                    || "18".equals(searchItem.getTypeInfo().getFirst()) // PL1 INCLUDE
                    || "24".equals(searchItem.getTypeInfo().getFirst()) && !searchItem.getTypeInfo().getSecond()
                    || "20".equals(searchItem.getTypeInfo().getFirst()) // NATURAL INCLUDE
                    || "28".equals(searchItem.getTypeInfo().getFirst()) && !searchItem.getTypeInfo().getSecond()
                    || "22".equals(searchItem.getTypeInfo().getFirst()) // NATURAL Data Area
                    || "37".equals(searchItem.getTypeInfo().getFirst()) && !searchItem.getTypeInfo().getSecond() // ASSEMBLER INCLUDE
                )
                {
                    String path = resourcePath;
                    // for NATURAL_DATA_AREA files we have to add the DA path segment and <name>.DA file
                    if ("22".equals(searchItem.getTypeInfo().getFirst()))
                    {
                        // This code's lookups use a rewritten path; see
                        // buildPathForNaturalDataArea.
                        path = buildPathForNaturalDataArea(resourcePath);
                    }
                    // May return null; buildObjectTypeList then yields an empty list and no
                    // context is built.
                    EZObjectType objectType = buildIncludeInput(conn, pi, path);
                    objectTypeList = buildObjectTypeList(objectType, resourcePath);
                    mfSourceNode = new MainframeSourceNode(ResultElementType.INCLUDE.getDisplayName() + " " + fileLabel, resourcePath);
                }

                if ("3".equals(searchItem.getTypeInfo().getFirst()))
                {
                    // Every BMS map row found at the path becomes its own input.
                    objectTypeList = buildBMSInputs(conn, pi, resourcePath);
                    mfSourceNode = new MainframeSourceNode(ResType.BMS.getLabel() + " " + fileLabel, resourcePath);
                }

                if ("5".equals(searchItem.getTypeInfo().getFirst()))
                {
                    EZObjectType objectType = buildJCLJobInput(conn, pi, resourcePath);
                    objectTypeList = buildObjectTypeList(objectType, resourcePath);
                    mfSourceNode = new MainframeSourceNode(ResultElementType.JCL_JOB.getDisplayName() + " " + fileLabel, resourcePath);
                }

                if ("21".equals(searchItem.getTypeInfo().getFirst()))
                {
                    EZObjectType objectType = buildNaturalMapInput(conn, pi, resourcePath);
                    objectTypeList = buildObjectTypeList(objectType, resourcePath);
                    mfSourceNode = new MainframeSourceNode(ResType.NATURAL_MAP.getLabel() + " " + fileLabel, resourcePath);
                }

                if ("58".equals(searchItem.getTypeInfo().getFirst()))
                {
                    EZObjectType objectType = buildAdsMapInput(conn, pi, resourcePath);
                    objectTypeList = buildObjectTypeList(objectType, resourcePath);
                    mfSourceNode = new MainframeSourceNode(ResType.ADS_MAP.getLabel() + " " + fileLabel, resourcePath);
                }

                // Codes listed in fileTypesPerResType but not tested here, such as 31 or 73, end
                // up here with no context.
                if (objectTypeList == null)
                {
                    L.warn("unhandled pj file type: {}", ((searchItem.getTypeInfo() != null) ? searchItem.getTypeInfo().getFirst() : null));
                }
                if (objectTypeList != null && !objectTypeList.isEmpty())
                {
                    // create the action context
                    ac = buildContext(pi, objectTypeList);
                    // Without a node the selection is empty but still stored, so the property
                    // sheet gets an empty selection.
                    StructuredSelection selection = new StructuredSelection();
                    if (mfSourceNode != null)
                    {
                        EZSourceMainframeNodeIdSg sg = new EZSourceMainframeNodeIdSg(mfSourceNode);
                        EZEntityID entID = new EZEntityID();
                        entID.addSegment(sg);
                        selection = new StructuredSelection(entID);
                    }
                    ac.getData().put("selection", selection);
                    ac.getData().put("unique identifier of the property sheet page contributor", "ezselection.contributor");
                }
            }
            catch (Exception e)
            {
                L.error("Unexpected exception.", e);
            }

            final IActionContext c = ac;
            // The state is updated on this thread, and the manager is updated on the display
            // thread.
            descriptor.getState().getData().put(CONTEXT_STATE, c);
            Display.getDefault().asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    manager.setCurrentContext(c);
                }
            });
        }

    }

    /**
     * Finds the programs recorded at the path, compared case-insensitively. Each row becomes one
     * input whose entity id is the project segment followed by a program segment marked
     * incomplete. No rows gives an empty list.
     */
    private List<EZObjectType> buildProgramInputs(EZSourceConnection conn, ProjectInfo pInfo, String resourcePath)
    {
        String query = "SELECT \n\tC.ProgramID, \n\tC.ProgramName, \n\tC.ProgramTypeID, \n\tD.ProgramID AS AncestorID, \n\tC.Ancestor AS AncestorName \nFROM Paths A "
            + "\n\tINNER JOIN Occurrences B ON A.PathID = B.PathID \n\tINNER JOIN ( "
            + "\n\t\tSELECT P.ProgramID, PA.AliasName AS ProgramName, P.ProgramTypeID, P.OccurID, P.Ancestor \n\t\tFROM Programs P "
            + "\n\t\t\tINNER JOIN ProgramAliases PA ON P.ProgramID = PA.ProgramId AND PA.AliasType = 0 \n\t) C ON B.OccurID = C.OccurID AND C.ProgramTypeID IN (1,2,3,7,8,9,10,11,19) "
            + "\n\tLEFT JOIN ( \n\t\tSELECT P.ProgramID, PA.AliasName AS ProgramName, P.ProgramTypeID \n\t\tFROM Programs P "
            + "\n\t\t\tINNER JOIN ProgramAliases PA ON P.ProgramID = PA.ProgramId AND PA.AliasType = 0 \n\t) D ON C.Ancestor = D.ProgramName AND 13 = D.ProgramTypeID \nWHERE (UPPER(A.PathStr) = UPPER(?)) ";

        List<EZObjectType> objectTypeList = new ArrayList<>();
        L.trace("query for programs: \n{}", query);

        // The path is bound as a parameter, not concatenated into the SQL.
        String[][] results = conn.executeSQL(query, new Object[] { resourcePath });

        if (results != null)
        {
            for (String[] row: results)
            {
                Integer programId = Integer.parseInt(row[0]);
                String programName = row[1];
                Integer programType = Integer.valueOf(row[2]);
                EZObjectType objectType = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator().createInstance(programType);
                objectType.addProperty("program occur", true);
                EZSourceProgramIDSg prgSg = new EZSourceProgramIDSg(programName, programId, programType, true);
                // Only this program type fills the ancestor id, because for other rows the left
                // join can leave that column null.
                if (programType.equals(19))
                {
                    Integer ancestorId = Integer.parseInt(row[3]);
                    prgSg.setAncestorId(ancestorId);
                }
                String ancestorName = row[4];
                prgSg.setAncestorName(ancestorName);
                prgSg.setIncompleteSegment(true);
                EZEntityID entityId = new EZEntityID();
                entityId.addSegment(new EZSourceProjectIDSg(pInfo));
                entityId.addSegment(prgSg);
                objectType.setEntID(entityId);
                objectTypeList.add(objectType);
            }
            return objectTypeList;
        }
        L.trace("could not find info for path {}", resourcePath);

        return objectTypeList;
    }

    /**
     * Turns an optional single input into a list; null gives an empty list, which callers treat as
     * "no context".
     */
    private List<EZObjectType> buildObjectTypeList(EZObjectType inputObjectType, String resourcePath)
    {
        List<EZObjectType> inputObjectTypes = new ArrayList<>();

        if (inputObjectType != null)
        {
            inputObjectTypes.add(inputObjectType);
        }
        else
        {
            L.trace("could not find info for path {}", resourcePath);
        }
        return inputObjectTypes;
    }

    /**
     * Add DA path segment and append <name>.DA file to existing resourcePath
     *
     * @param resourcePath
     * @return
     */
    private String buildPathForNaturalDataArea(String resourcePath)
    {
        // Replaces the file's parent folder with a DA folder and adds a .DA suffix. For example,
        // "A/B/C/NAME" becomes "A/B/DA/NAME.DA". A backslash is used only when the path has no
        // slash, and a path with fewer than two separators is returned unchanged.
        String pathForQuery = resourcePath;
        String pathSeparator = "/";
        int sepIdx = resourcePath.lastIndexOf('/');
        if (sepIdx == -1)
        {
            sepIdx = resourcePath.lastIndexOf('\\');
            pathSeparator = "\\";
        }

        if (sepIdx != -1)
        {
            String name = resourcePath.substring(sepIdx + 1);
            String parentFolder = resourcePath.substring(0, sepIdx);

            sepIdx = parentFolder.lastIndexOf(pathSeparator);
            if (sepIdx != -1)
            {
                StringBuilder sBuilder = new StringBuilder(parentFolder.substring(0, sepIdx));
                sBuilder.append(pathSeparator);
                sBuilder.append("DA");
                sBuilder.append(pathSeparator);
                sBuilder.append(name);
                sBuilder.append(".DA");
                pathForQuery = sBuilder.toString();
            }
        }
        return pathForQuery;
    }

    /**
     * Uses only the first row of the query. The entity id holds the project segment, the include
     * segment and a program-type segment derived from the resource type; null is returned when
     * nothing matches.
     */
    private EZObjectType buildIncludeInput(EZSourceConnection conn, ProjectInfo pInfo, String resourcePath)
    {
        String query = "SELECT \n\tC.Name AS ResourceName, \n\tC.ResourceType, \n\tB.PathID \nFROM Paths A \n\tINNER JOIN Occurrences B ON A.PathID = B.PathID AND B.ResourceType IN (13, 57, 60, 67, 99) "
            + "\n\tINNER JOIN Resources C ON B.ResourceID = C.ResourceID \nWHERE (UPPER(A.PathStr) = UPPER(?)) ";

        EZObjectType objectType = null;
        L.trace("query for includes: \n{}", query);

        String[][] results = conn.executeSQL(query, new Object[] { resourcePath });

        if (results != null)
        {
            String includeName = results[0][0];
            Integer includeType = Integer.valueOf(results[0][1]);
            Integer pathID = Integer.valueOf(results[0][2]);
            objectType = new EZSourceInclude();
            EZSourceIncludeIDSg includeSg = new EZSourceIncludeIDSg(includeName, pathID);
            objectType.addProperty("mainframe resource id sg", includeSg);

            EZEntityID entityId = new EZEntityID();
            entityId.addSegment(new EZSourceProjectIDSg(pInfo));
            entityId.addSegment(includeSg);
            // Flags the include as not on disk when the stored path is just the include's name.
            objectType.addProperty("include is not on disk", resourcePath.equals(includeName) ? Boolean.TRUE : Boolean.FALSE);
            Integer ctxPrgType = getPrgTypeForInclude(includeType);
            EZSourceProgramTypeIDSg prgSg = new EZSourceProgramTypeIDSg(ctxPrgType);
            entityId.addSegment(prgSg);
            objectType.setEntID(entityId);
        }
        return objectType;
    }

    /**
     * The cases cover exactly the resource types in the include query's IN list, so a row from
     * that query always maps to a program type. Any other value gives null.
     */
    private Integer getPrgTypeForInclude(Integer includeType)
    {
        Integer programType = null;
        switch (includeType)
        {
            case 13:
                programType = 1;
                break;
            case 57:
            case 60:
                programType = 3;
                break;
            case 67:
                programType = 2;
                break;
            case 99:
                programType = 8;
                break;

            default:
                break;
        }
        return programType;
    }

    /**
     * Builds the inputs for the BMS maps found at the given path.
     *
     * @param conn
     * @param pInfo
     * @param resourcePath
     * @return
     */
    private List<EZObjectType> buildBMSInputs(EZSourceConnection conn, ProjectInfo pInfo, String resourcePath)
    {
        // Lists non-mapset BMS entries at the path. The mapset name comes from the left-joined
        // ancestor and may be null.
        String query = "SELECT \n\tC.BmsID, \n\tC.BmsName, \n\tC.OccurID, \n\tD.BmsName AS MapsetName \nFROM Paths A "
            + "\n\tINNER JOIN Occurrences B ON A.PathID = B.PathID AND B.ResourceType = 6 \n\tINNER JOIN Bms C ON B.ResourceID = C.BmsID AND C.IsMapSet=0 \n\tLEFT JOIN Bms D ON C.AncestorID = D.BmsID "
            + "\nWHERE (UPPER(A.PathStr) = UPPER(?)) ";

        List<EZObjectType> objectTypeList = new ArrayList<>();
        L.trace("query for bms maps: \n{}", query);

        String[][] results = conn.executeSQL(query, new Object[] { resourcePath });

        if (results != null)
        {
            for (String[] row: results)
            {
                Integer screenID = Integer.valueOf(row[0]);
                String screenName = row[1];
                Integer occurId = Integer.valueOf(row[2]);
                String mapSet = row[3];
                EZEntityID entity = new EZEntityID();
                entity.addSegment(new EZSourceProjectIDSg(pInfo));
                EZSourceScreenIDSg scrIdSg = new EZSourceScreenIDSg(screenID, screenName, 119, occurId);
                scrIdSg.setMapSet(mapSet);
                entity.addSegment(scrIdSg);

                EZObjectType objectType = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator().createInstance(Integer.valueOf(6), "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");
                objectType.setName(screenName);
                objectType.setEntID(entity);
                objectTypeList.add(objectType);
            }
            return objectTypeList;
        }
        L.trace("could not find info for path {}", resourcePath);

        return objectTypeList;
    }

    /**
     * Builds the input for the JCL job found at the given path.
     *
     * @param conn
     * @param pInfo
     * @param resourcePath
     * @return
     */
    private EZObjectType buildJCLJobInput(EZSourceConnection conn, ProjectInfo pInfo, String resourcePath)
    {
        // Looks up the job by its resource file path and uses the first row. The left-joined job
        // columns may be null, so their id is converted only when present.
        String query = "SELECT \n\tB.JobID, \n\tB.JobName, \n\tB.MemberName, \n\tC.JobID as CA7JobID, \n\tC.JOB_NAME as CA7JobName, \n\tB.BuildStatus "
            + "\nFROM JCLPosition A \n\tINNER JOIN JCLJob B ON A.PositionID = B.PositionID AND A.ResourceType = 22 \n\tLEFT JOIN CA7_Jobs C ON B.MemberName = C.JCL_MEMBER "
            + "\nWHERE (UPPER(A.ResourceFilePath) = UPPER(?)) ";

        EZObjectType objectType = null;
        L.trace("query for jcl jobs: \n{}", query);

        String[][] results = conn.executeSQL(query, new Object[] { resourcePath });

        if (results != null)
        {
            Integer jobId = Integer.parseInt(results[0][0]);
            String jobName = results[0][1];
            String memberName = results[0][2];
            Integer ca7JobId = (results[0][3] != null) ? Integer.valueOf(results[0][3]) : null;
            String ca7JobName = results[0][4];

            objectType = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator().createInstance(Integer.valueOf(22));
            EZSourceJobIDSg jobSg = new EZSourceJobIDSg(jobName, jobId, 22, memberName, ca7JobName, ca7JobId);
            // The job counts as deleted unless the build status column is exactly "1".
            jobSg.setDeleted(!"1".equals(results[0][5]));
            EZEntityID entityId = new EZEntityID();
            entityId.addSegment(new EZSourceProjectIDSg(pInfo));
            entityId.addSegment(jobSg);
            entityId.addSegment(new EZSourceAAUTOJobIDSg(jobName, null));
            objectType.setEntID(entityId);
        }
        return objectType;
    }

    private EZObjectType buildNaturalMapInput(EZSourceConnection conn, ProjectInfo pInfo, String resourcePath)
    {
        // Uses only the first row. The map's set name comes from a left join and may be null.
        String query = "SELECT \n\tC.MapID, \n\tC.MapName, \n\tC.OccurID, \n\tD.MapName AS MapSet \nFROM Paths A "
            + "\n\tINNER JOIN Occurrences B ON A.PathID = B.PathID \n\t\tAND B.ResourceType = 61 \n\tINNER JOIN NaturalMaps C ON B.ResourceID = C.MapID \n\tLEFT JOIN NaturalMaps D ON C.AncestorID = D.MapID "
            + "\nWHERE (UPPER(A.PathStr) = UPPER(?)) ";

        EZObjectType objectType = null;
        L.trace("query for natural maps: \n{}", query);

        String[][] results = conn.executeSQL(query, new Object[] { resourcePath });
        if (results != null)
        {
            Integer mapId = Integer.parseInt(results[0][0]);
            String mapName = results[0][1];
            Integer occurId = Integer.valueOf(results[0][2]);
            String mapSet = results[0][3];
            EZEntityID entity = new EZEntityID();
            entity.addSegment(new EZSourceProjectIDSg(pInfo));
            EZSourceScreenIDSg scrIdSg = new EZSourceScreenIDSg(mapId, mapName, 120, occurId);
            scrIdSg.setMapSet(mapSet);
            entity.addSegment(scrIdSg);

            objectType = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator().createInstance(Integer.valueOf(61), "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");
            objectType.setName(mapName);
            objectType.setEntID(entity);
        }
        return objectType;
    }

    private EZObjectType buildAdsMapInput(EZSourceConnection conn, ProjectInfo pInfo, String resourcePath)
    {
        // Uses only the first row; unlike the other map lookups, no map-set name is read.
        String query = "SELECT \n" +
                "\tC.MapID, \n" +
                "\tC.MapName, \n" +
                "\tC.OccurId \n" +
                "FROM Paths A \n" +
                "\tINNER JOIN Occurrences B ON A.PathID = B.PathID \n" +
                "\t\tAND B.ResourceType = 95 \n" +
                "\tINNER JOIN AdsMaps C ON B.ResourceID = C.MapID \n" +
                "WHERE (UPPER(A.PathStr) = UPPER(?)) ";

        EZObjectType objectType = null;
        L.trace("query for ads maps: \n{}", query);

        String[][] results = conn.executeSQL(query, new Object[] { resourcePath });
        if (results != null)
        {
            Integer mapId = Integer.parseInt(results[0][0]);
            String mapName = results[0][1];
            Integer occurId = Integer.valueOf(results[0][2]);
            EZEntityID entity = new EZEntityID();
            entity.addSegment(new EZSourceProjectIDSg(pInfo));
            EZSourceScreenIDSg scrIdSg = new EZSourceScreenIDSg(mapId, mapName, 118, occurId);
            entity.addSegment(scrIdSg);

            objectType = (EZObjectType) EZObjectTypeGeneratorForMainframe.getInstanceGenerator().createInstance(Integer.valueOf(95), "EZ_OBJECT_TYPE_FOR_MAINFRAME_RESOURCE");
            objectType.setName(mapName);
            objectType.setEntID(entity);
        }
        return objectType;
    }

    /**
     * Static table of search file-type pairs (type code, row flag) per ResType. Every one of the
     * 21 constants has an entry, so lookups by any ResType never return null. No code in this
     * class modifies the lists after they are built.
     */
    private static Map<ResType, List<Pair<Integer, Boolean>>> createFileTypesPerResTypeMap()
    {
        // An EnumMap keyed by ResType, so iterating it follows declaration order.
        Map<ResType, List<Pair<Integer, Boolean>>> fileTypesPerResType = new EnumMap<>(ResType.class);

        List<Pair<Integer, Boolean>> fileTypes = new ArrayList<>();

        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(57), Boolean.valueOf(true)));
        fileTypesPerResType.put(ResType.ADS_DIALOG, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(58), Boolean.valueOf(true)));
        fileTypesPerResType.put(ResType.ADS_MAP, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(56), Boolean.valueOf(true)));
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(32), Boolean.valueOf(false)));
        fileTypesPerResType.put(ResType.ADS_PROCESS, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(49), Boolean.valueOf(true)));
        fileTypesPerResType.put(ResType.ASSEMBLER, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(37), Boolean.valueOf(false)));
        fileTypesPerResType.put(ResType.ASSEMBLER_INCLUDE, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(3), Boolean.valueOf(true)));
        fileTypesPerResType.put(ResType.BMS, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(1), Boolean.valueOf(true)));
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(52), Boolean.valueOf(true)));
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(53), Boolean.valueOf(true)));
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(54), Boolean.valueOf(true)));
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(55), Boolean.valueOf(true)));
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(67), Boolean.valueOf(true)));
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(70), Boolean.valueOf(true)));
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(71), Boolean.valueOf(true)));
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(72), Boolean.valueOf(true)));
        fileTypesPerResType.put(ResType.COBOL, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(2), Boolean.valueOf(true)));
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(23), Boolean.valueOf(false)));
        fileTypesPerResType.put(ResType.COBOL_INCLUDE, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(31), Boolean.valueOf(true)));
        fileTypesPerResType.put(ResType.MFS, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(5), Boolean.valueOf(true)));
        fileTypesPerResType.put(ResType.JCL, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(48), Boolean.valueOf(true)));
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(29), Boolean.valueOf(false)));
        fileTypesPerResType.put(ResType.JCL_CTRL, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(47), Boolean.valueOf(true)));
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(30), Boolean.valueOf(false)));
        fileTypesPerResType.put(ResType.JCL_INCLUDE, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(46), Boolean.valueOf(true)));
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(31), Boolean.valueOf(false)));
        fileTypesPerResType.put(ResType.JCL_PROC, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(19), Boolean.valueOf(true)));
        fileTypesPerResType.put(ResType.NATURAL, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(22), Boolean.valueOf(true)));
        fileTypesPerResType.put(ResType.NATURAL_DATA_AREA, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(73), Boolean.valueOf(true))); // DDM
        fileTypesPerResType.put(ResType.NATURAL_DDM, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(20), Boolean.valueOf(true)));
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(28), Boolean.valueOf(false)));
        fileTypesPerResType.put(ResType.NATURAL_INCLUDE, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(21), Boolean.valueOf(true)));
        fileTypesPerResType.put(ResType.NATURAL_MAP, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(17), Boolean.valueOf(true)));
        fileTypesPerResType.put(ResType.PL1, fileTypes);

        fileTypes = new ArrayList<>();
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(18), Boolean.valueOf(true)));
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(24), Boolean.valueOf(false)));
        fileTypesPerResType.put(ResType.PL1_INCLUDE, fileTypes);

        fileTypes = new ArrayList<>();
        // EXTERNAL has a single pair, code 0 with a false flag.
        fileTypes.add(new Pair<Integer, Boolean>(Integer.valueOf(0), Boolean.valueOf(false)));
        fileTypesPerResType.put(ResType.EXTERNAL, fileTypes);

        return fileTypesPerResType;
    }

    /**
     * Exports to a CSV file the search results for current search.
     *
     * @param pmonitor - the progress monitor
     * @param fileNamePath - the full path to the export file
     */
    private void exportResultsToCSV(IProgressMonitor pmonitor, final String fileNamePath)
    {
        // Writes the filters, then the results of each project. Cancellation stops between
        // projects. A writer that cannot be opened or that reports a failed export marks the
        // monitor cancelled so the job does not report success.
        SubMonitor monitor = SubMonitor.convert(pmonitor, 100);
        // With no results nothing is written and the monitor is not cancelled.
        if (!resultsMap.isEmpty())
        {
            monitor.setWorkRemaining(resultsMap.keySet().size()); // 1 work for each result project
            final CSVWriter csvWriter = CSVWriter.open(new File(fileNamePath));
            if (csvWriter != null)
            {
                // Fields are separated with semicolons.
                csvWriter.setSeparator(";");
                try
                {
                    // Filters come first so the file records how the results were produced.
                    writeFiltersToCSV(csvWriter); // write the filters used for search

                    for (String projectName: resultsMap.keySet())
                    {
                        if (monitor.isCanceled())
                        {
                            break;
                        }
                        monitor.setTaskName(Messages.getString(MainframeSearchViewer.class, "exportingResults.taskName", new String[] { projectName }));
                        writeResultsForProjectToCSV(monitor.newChild(100), projectName, csvWriter);
                    }
                }
                finally
                {
                    csvWriter.close();
                }
                if (!csvWriter.isExportOK())
                    monitor.setCanceled(true);
            }
            else
            {
                monitor.setCanceled(true);
            }
        }
    }

    /**
     * Write the used filters to the CSV file.
     *
     * @param csvWriter csv writer
     */
    private void writeFiltersToCSV(final CSVWriter csvWriter)
    {
        // Widget values must be read on the display thread, so this export-job call waits on
        // syncExec.
        Display.getDefault().syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                csvWriter.write(new String[] { Messages.getString(MainframeSearchViewer.class, "pattern.lbl"), regexText.getText() });
                csvWriter.write(new String[] { Messages.getString(MainframeSearchViewer.class, "restrict.res"), fileRegexText.getText() });
                csvWriter.write(new String[] { Messages.getString(MainframeSearchViewer.class, "fileTypeLabel.lbl"), fileTypeText.getText() });
                csvWriter.write(new String[] { Messages.getString(MainframeSearchViewer.class, "checkCaseLabel.lbl"), String.valueOf(checkCaseButton.getSelection()) });
                csvWriter.write(new String[] { Messages.getString(MainframeSearchViewer.class, "checkRegexLabel.lbl"), String.valueOf(checkRegexButton.getSelection()) });
                csvWriter.write(new String[] { Messages.getString(MainframeSearchViewer.class, "checkCommentsLabel.lbl"), String.valueOf(checkCommentsButton.getSelection()) });
                csvWriter.write(new String[] { Messages.getString(MainframeSearchViewer.class, "checkPreviousLabel.lbl"),  String.valueOf(checkPreviousButton.getSelection()) });
                // A single empty cell gives a blank row that separates the filters from the
                // results.
                csvWriter.write(new String[] { "" });
            }
        });
    }

    /**
     * Writes the search results found into specified project into the CSV writer instance.
     *
     * @param pmonitor - the progress monitor
     * @param projectName project display name
     * @param csvWriter csv writer to be used
     */
    private void writeResultsForProjectToCSV(IProgressMonitor pmonitor, final String projectName, final CSVWriter csvWriter)
    {
        // Writes one row per highlighted term of each file of a project. Files that cannot be read
        // get a short row, and message items get a project-and-message row.
        SubMonitor monitor = SubMonitor.convert(pmonitor);
        ResultProjectData resultProjectData = resultsMap.get(projectName);
        // Sorted in place below, so the stored list, and the order used by later file listings,
        // changes too.
        List<SearchItem> resultSearchItems = resultProjectData.getResultSearchItems();
        if ((resultSearchItems != null) && !resultSearchItems.isEmpty())
        {
            // Three units per item: one for reading its lines, one after a successful read, and
            // one at the end of each item.
            monitor.setWorkRemaining(3 * resultSearchItems.size()); // each file needs 3 abstract work units to be carried on

            // sort by file path
            Collections.sort(resultSearchItems, new Comparator<SearchItem>()
            {
                @Override
                public int compare(SearchItem o1, SearchItem o2)
                {
                    // Items without a path, which are messages, sort before files; files are
                    // ordered by path, ignoring case.
                    if (o1.getPath() == null)
                    {
                        return (o2.getPath() == null) ? 0 : -1;
                    }
                    if (o2.getPath() == null)
                    {
                        return 1;
                    }
                    return o1.getPath().compareToIgnoreCase(o2.getPath());
                }
            });

            for (SearchItem searchItem: resultSearchItems)
            {
                if (monitor.isCanceled())
                {
                    break;
                }
                final String filePath = searchItem.getPath();
                // Only items with a path and offsets have lines to read.
                if (filePath != null && searchItem.getOffsets() != null)
                {
                    String fileName = filePath;
                    // The short name is the part after the last backslash, as in the file list.
                    int sepIndex = filePath.lastIndexOf("\\");
                    if (sepIndex > 0)
                    {
                        fileName = fileName.substring(sepIndex + 1);
                    }
                    final String fName = fileName;
                    try
                    {
                        fillLineDetails(filePath, searchItem.getOffsets(), new Function<LineInfo, Boolean>()
                        {
                            @Override
                            public Boolean apply(LineInfo li)
                            {
                                // Each line yields one row per highlighted term, all with the same
                                // line number.
                                Long lineNumber = 0l + li.lineNo;
                                for(OffAndLen ol : li.offsetInfo)
                                {
                                    List<String> csvLineArray = new ArrayList<>();
                                    csvLineArray.add(projectName);
                                    csvLineArray.add(fName);
                                    csvLineArray.add(filePath);

                                    Long offsetInLine = 1l + ol.offset;
                                    String lineColText = new StringBuilder("(").append(lineNumber).append(", ").append(offsetInLine).append(")").toString();
                                    csvLineArray.add(lineColText);

                                    String lineText = li.lineText;
                                    // Quotes inside the text are doubled and the whole text is
                                    // wrapped in quotes, so a"b becomes "a""b".
                                    if (lineText != null && !lineText.isEmpty())
                                        lineText = lineText.replaceAll("\"", "\"\"");

                                    csvLineArray.add(new StringBuilder("\"").append(lineText).append("\"").toString());
                                    csvWriter.write(csvLineArray.toArray(new String[] {}));
                                }
                                if (monitor.isCanceled())
                                    return false;
                                return true;
                            }
                        }, monitor.newChild(1));
                        if (!monitor.isCanceled())
                            monitor.worked(1);
                    }
                    catch (IOException e)
                    {
                        L.error("Export to CSV - error while opening/reading file {}", filePath, e);
                        LogUtil.displayErrorMessage(e, Messages.getString(MainframeSearchViewer.class, "exportCSV.file.access.error.text", new String[] { filePath }), Messages.getString(MainframeSearchViewer.class, "dialog.error.title"), Activator.getDefault(), false);
                        // A failed read still leaves a row for the file, after the error dialog is
                        // shown.
                        csvWriter.write(new String[] { projectName, filePath, fileName });
                    }
                }
                else
                {
                    // Message items and items without offsets are written as the project and the
                    // item's message.
                    csvWriter.write(new String[] { projectName, searchItem.getErrMsg() });
                }
                if (!monitor.isCanceled())
                    monitor.worked(1);
            }
        }
        // Finishing the monitor consumes the units still left when the loop breaks on
        // cancellation.
        monitor.done();
    }
}
