// Stand-in for the workbench that loads this plug-in: a workbench of one window, a Shell whose page
// shows one view at a time; a view's id is the name of its class, which takes the parent Composite.
package org.eclipse.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class PlatformUI
{
   private static IWorkbench workbench;

   public static synchronized IWorkbench getWorkbench()
   {
      if (workbench == null || workbench.getWorkbenchWindows()[0].getShell().isDisposed()) {
         Shell shell = new Shell(Display.getDefault());
         shell.setText("Workbench");
         shell.setLayout(new FillLayout());
         shell.setSize(1200, 800);
         Map<String, Object> views = new HashMap<>();
         IWorkbenchPage page = viewId -> {
            Object view = views.get(viewId);
            if (view == null) {
               try {
                  view = Class.forName(viewId).getConstructor(Composite.class).newInstance(shell);
               }
               catch (ReflectiveOperationException e) {
                  throw new PartInitException("cannot open view " + viewId, e);
               }
               views.put(viewId, view);
               shell.layout(true, true);
            }
            if (!shell.isVisible()) {
               shell.open();
            }
            return view;
         };
         IWorkbenchWindow window = new IWorkbenchWindow()
         {
            @Override
            public IWorkbenchPage getActivePage()
            {
               return page;
            }

            @Override
            public Shell getShell()
            {
               return shell;
            }
         };
         workbench = () -> new IWorkbenchWindow[] { window };
      }
      return workbench;
   }
}
