/*
 * Shared test driver. It holds one search server over the stubs workspace, started on the first
 * launch and kept for every test, along with the default Display and a buffer that copies
 * everything written to System.out. Helpers find widgets by walking the workbench window's control
 * tree by class, text or tooltip, then send the event a user action would raise. After that,
 * settle lets jobs and queued UI work finish before the test reads the widgets. close disposes the
 * window and empties the buffer, so output() only holds what was printed since the last launch.
 */
package com.ez.analysis.mainframe.search.project;

import com.ez.eclient.service.rsrv.SearchServer;
import com.ez.workspace.host.SearchInFilesExample;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the Search in Files view as a user would: the example's host starts it on the sample
 * workspace, and events go to the real widgets. What the host's stand-ins print is kept in out.
 */
final class Ui
{
   static final Path WORKSPACE = Path.of("stubs/workspace");
   /**
    * Display.getDefault binds the display to the thread that first loads this class, and all event
    * loops below run on that thread.
    */
   static final Display display = Display.getDefault();
   static final ByteArrayOutputStream out = new ByteArrayOutputStream();
   static SearchServer server;

   static
   {
      PrintStream console = System.out;
      // Every byte still reaches the real console. The copy is made while holding out's lock, the
      // same lock that output and close take.
      System.setOut(new PrintStream(new java.io.OutputStream()
      {
         @Override
         public void write(int b)
         {
            console.write(b);
            synchronized (out) {
               out.write(b);
            }
         }
      }, true));
   }

   /**
    * Runs the analysis through the host with the given input projects and returns the workbench
    * window's shell, with the view open and settled.
    */
   static Shell launch(String... inputProjects) throws Exception
   {
      // The search server is started only once and shared by every launch.
      if (server == null) {
         server = SearchServer.start(WORKSPACE);
      }
      // Closing first disposes the previous window and clears the output, so each launch starts
      // with a new view.
      close();
      SearchInFilesExample.start(server, WORKSPACE, inputProjects);
      settle();
      return shell();
   }

   static Shell shell()
   {
      return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
   }

   static void close()
   {
      shell().dispose();
      settle();
      synchronized (out) {
         out.reset();
      }
   }

   static String output()
   {
      synchronized (out) {
         return out.toString();
      }
   }

   /**
    * Dispatches events until no job runs and nothing is left to dispatch.
    */
   static void settle()
   {
      long end = System.currentTimeMillis() + 20000;
      int quiet = 0;
      // Stops after three 30 ms passes in a row with no event dispatched and the job manager idle,
      // which also catches work that a job posts back to the UI. After 20 seconds it gives up
      // without failing.
      while (quiet < 3 && System.currentTimeMillis() < end) {
         boolean busy = false;
         while (display.readAndDispatch()) {
            busy = true;
         }
         if (busy || !Job.getJobManager().isIdle()) {
            quiet = 0;
         }
         else {
            quiet++;
         }
         sleep(30);
      }
   }

   static void sleep(long millis)
   {
      try {
         Thread.sleep(millis);
      }
      catch (InterruptedException e) {
         // The interrupt flag is set again so callers can still see it.
         Thread.currentThread().interrupt();
      }
   }

   static <T extends Control> List<T> all(Class<T> type, Predicate<T> which)
   {
      return all(shell(), type, which);
   }

   static <T extends Control> List<T> all(Composite root, Class<T> type, Predicate<T> which)
   {
      List<T> found = new ArrayList<>();
      collect(root, type, which, found);
      return found;
   }

   private static <T extends Control> void collect(Control control, Class<T> type, Predicate<T> which, List<T> found)
   {
      // Matches are collected depth first, each parent before its children. Index order therefore
      // follows the widget tree, and list(0..2) and table() rely on it.
      if (type.isInstance(control) && which.test(type.cast(control))) {
         found.add(type.cast(control));
      }
      if (control instanceof Composite) {
         for (Control child : ((Composite) control).getChildren()) {
            collect(child, type, which, found);
         }
      }
   }

   static Button button(String textOrTooltip)
   {
      // Matches either the label or the tooltip, and get(0) throws if no button matches.
      return all(Button.class, b -> textOrTooltip.equals(b.getText()) || textOrTooltip.equals(b.getToolTipText())).get(0);
   }

   static Text text(String tooltip)
   {
      return all(Text.class, t -> tooltip.equals(t.getToolTipText())).get(0);
   }

   static Text pattern()
   {
      return text("The text to search for, or a regular expression when Regular expression is checked");
   }

   static Text fileNames()
   {
      return text("A regular expression that the names of the searched files must match");
   }

   /** The projects to search in, the result projects, then the result files. */
   static org.eclipse.swt.widgets.List list(int index)
   {
      return all(org.eclipse.swt.widgets.List.class, l -> true).get(index);
   }

   static Table table()
   {
      return all(Table.class, t -> true).get(0);
   }

   static String[] items(int list)
   {
      return list(list).getItems();
   }

   static void click(Button button)
   {
      // Check and toggle buttons are flipped first, because notifying a Selection event does not
      // change their state.
      if ((button.getStyle() & (SWT.CHECK | SWT.TOGGLE)) != 0) {
         button.setSelection(!button.getSelection());
      }
      button.notifyListeners(SWT.Selection, new Event());
      settle();
   }

   static void enter(Control control, int eventType)
   {
      Event e = new Event();
      // The event carries a Return key code and a Return traversal detail, so the same call serves
      // both KeyDown and Traverse listeners.
      e.keyCode = SWT.CR;
      e.detail = SWT.TRAVERSE_RETURN;
      e.doit = true;
      control.notifyListeners(eventType, e);
      settle();
   }

   static void select(org.eclipse.swt.widgets.List list, int... indices)
   {
      list.setSelection(indices);
      list.notifyListeners(SWT.Selection, new Event());
      settle();
   }

   static void selectRow(int row)
   {
      table().setSelection(row);
      table().notifyListeners(SWT.Selection, new Event());
      settle();
   }

   static void doubleClick(Control control)
   {
      control.notifyListeners(SWT.MouseDoubleClick, new Event());
      settle();
   }

   /** Types the pattern and presses Search. */
   static void search(String pattern)
   {
      pattern().setText(pattern);
      click(button("Search"));
   }

   /**
    * Answers the next native file chooser with the path, from another thread, as a user types it.
    */
   static void answerFileChooser(String path)
   {
      // Windows are counted before the chooser opens. The thread then waits up to 15 seconds for
      // one more visible window, and a further second for the dialog to take input.
      int windows = visibleWindows();
      Thread answer = new Thread(() -> {
         long end = System.currentTimeMillis() + 15000;
         while (visibleWindows() <= windows && System.currentTimeMillis() < end) {
            sleep(100);
         }
         sleep(1000);
         // Selecting all first means the typed path replaces any name already in the field.
         xdotool("key", "ctrl+a");
         xdotool("type", path);
         xdotool("key", "Return");
      });
      // A daemon thread cannot keep the JVM alive if the chooser never appears.
      answer.setDaemon(true);
      answer.start();
   }

   private static int visibleWindows()
   {
      return xdotool("search", "--onlyvisible", "--name", "").split("\n").length;
   }

   private static String xdotool(String... args)
   {
      List<String> command = new ArrayList<>(List.of("xdotool"));
      command.addAll(List.of(args));
      try {
         // Standard error is merged into the output that is returned. A failure to start or wait
         // for xdotool becomes an IllegalStateException.
         Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
         String text = new String(p.getInputStream().readAllBytes());
         p.waitFor();
         return text;
      }
      catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }

   /** The rows of the occurrences table as "line|text". */
   static List<String> rows()
   {
      List<String> rows = new ArrayList<>();
      for (int i = 0; i < table().getItemCount(); i++) {
         // The text column is trimmed, so source lines lose their leading indentation here.
         rows.add(table().getItem(i).getText(0) + "|" + table().getItem(i).getText(1).trim());
      }
      return rows;
   }
}
