// Stand-in for the workbench that loads this plug-in: the analysis browser. It adapts an
// analysis to its action descriptor, runs the action on the given state and shows its result
// viewer; its button runs the same action again on the current context when the action takes it,
// and "Show again" re-creates the viewer from the same descriptor, as the browser does when the user
// returns to an analysis.
package com.ez.analysisbrowser.views;

import com.ez.analysisbrowser.actions.IAction;
import com.ez.analysisbrowser.actions.IActionContext;
import com.ez.analysisbrowser.actions.IActionDescriptor;
import com.ez.workspace.analysis.EZAnalysisType;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class AnalysisBrowserView extends AbstractScrollableItemsView
{
   private final Composite content;
   private final Button runOnContextButton;
   private final BrowserManager manager;
   private EZAnalysisType analysisType;
   private IActionDescriptor descriptor;
   private IAction action;
   private IActionContext currentContext;

   public AnalysisBrowserView(Composite parent)
   {
      Composite view = new Composite(parent, SWT.NONE);
      runOnContextButton = new Button(view, SWT.PUSH);
      runOnContextButton.setText("Run on the selection");
      runOnContextButton.setEnabled(false);
      runOnContextButton.addListener(SWT.Selection, e -> launch(analysisType, currentContext));
      Button showAgainButton = new Button(view, SWT.PUSH);
      showAgainButton.setText("Show again");
      showAgainButton.addListener(SWT.Selection, e -> showViewer());
      view.setLayout(new GridLayout(2, false));
      content = new Composite(view, SWT.NONE);
      content.setLayout(new GridLayout());
      content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
      manager = new BrowserManager("1", context -> {
         currentContext = context;
         runOnContextButton.setEnabled(action != null && action.canHandle(context));
      });
   }

   @Override
   public void launch(EZAnalysisType type, IActionContext state)
   {
      descriptor = Adapters.adapt(type.getImplementorInstance(), IActionDescriptor.class);
      analysisType = type;
      action = descriptor.getAction();
      action.setInputContext(state);
      action.execute(new NullProgressMonitor());
      runOnContextButton.setText("Run " + type.getName() + " on the selection");
      content.getShell().setText(type.getName());
      showViewer();
   }

   private void showViewer()
   {
      for (Control child : content.getChildren()) {
         child.dispose();
      }
      Composite viewer = descriptor.getResultViewer().create(content, action, manager);
      viewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      content.getShell().layout(true, true);
   }
}
