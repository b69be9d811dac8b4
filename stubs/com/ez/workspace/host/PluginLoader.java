// Stand-in for the workbench that loads this plug-in: finds a bundle's manifest on the class path,
// creates its activator, registers the adapter factories of its plugin.xml with the adapter
// manager and builds the analysis types that it declares.
package com.ez.workspace.host;

import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.analysis.EZInputFilter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.IAdapterFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PluginLoader
{
   public static final String ANALYSIS_TYPES_POINT = "com.ez.workspace.analysisTypes";
   public static final String ADAPTERS_POINT = "org.eclipse.core.runtime.adapters";

   /**
    * Loads the bundle and returns the analysis types of its plugin.xml.
    */
   public static List<EZAnalysisType> load(String bundleId) throws Exception
   {
      Enumeration<URL> manifests = PluginLoader.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
      while (manifests.hasMoreElements()) {
         URL url = manifests.nextElement();
         Attributes attributes;
         try (InputStream in = url.openStream()) {
            attributes = new Manifest(in).getMainAttributes();
         }
         String name = attributes.getValue("Bundle-SymbolicName");
         if (name != null && name.split(";")[0].trim().equals(bundleId)) {
            String activator = attributes.getValue("Bundle-Activator");
            if (activator != null) {
               // The activator is only constructed here, whereas OSGi would also call its start
               // method with a bundle context, so nothing that start does runs in this stub.
               newInstance(activator);
            }
            return readPluginXml(new URL(url, "../plugin.xml"));
         }
      }
      throw new IllegalArgumentException("no bundle " + bundleId + " on the class path");
   }

   private static List<EZAnalysisType> readPluginXml(URL pluginXml) throws Exception
   {
      List<EZAnalysisType> types = new ArrayList<>();
      NodeList extensions;
      try (InputStream in = pluginXml.openStream()) {
         extensions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("extension");
      }
      for (int i = 0; i < extensions.getLength(); i++) {
         Element extension = (Element) extensions.item(i);
         String point = extension.getAttribute("point");
         if (ADAPTERS_POINT.equals(point)) {
            for (Element factory : children(extension, "factory")) {
               // Each factory is created and registered at once, whereas the Eclipse platform
               // registers plugin.xml adapters through proxies that load the factory class only
               // when an adapter is first requested.
               AdapterManager.getDefault().registerAdapters((IAdapterFactory) newInstance(factory.getAttribute("class")),
                  Class.forName(factory.getAttribute("adaptableType")));
            }
         }
         else if (ANALYSIS_TYPES_POINT.equals(point)) {
            for (Element type : children(extension, "analysisType")) {
               types.add(new EZAnalysisType(type.getAttribute("id"), type.getAttribute("name"), (AbstractAnalysis) newInstance(type.getAttribute("class")),
                  (EZInputFilter) newInstance(type.getAttribute("inputFilter"))));
            }
         }
      }
      return types;
   }

   private static List<Element> children(Element parent, String tag)
   {
      List<Element> children = new ArrayList<>();
      NodeList nodes = parent.getElementsByTagName(tag);
      for (int i = 0; i < nodes.getLength(); i++) {
         children.add((Element) nodes.item(i));
      }
      return children;
   }

   private static Object newInstance(String className) throws Exception
   {
      return Class.forName(className).getConstructor().newInstance();
   }
}
