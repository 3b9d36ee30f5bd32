/*
 * Handles GET /printertable by fetching the "webPortal" bean from the web application context,
 * wrapping each printer it reports as connected in a SlimDiscoPrinter, and rendering the
 * "printertable" view with that set under the model key "connectedPrinters".
 */
package com.zebra.servlet.controller;

import com.zebra.sdk.portal.WebSocketPortalImpl;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class ZebraWsWelcomeController {

    @Autowired 
    private ServletContext servletContext;
    
    @Autowired 
    private WebSocketPortalImpl webSocketPortal;
   
    @RequestMapping(value = "/printertable", method = RequestMethod.GET)
    public ModelAndView get() {
        ApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(servletContext);
        // Each request overwrites the autowired webSocketPortal field with the bean looked up by
        // name.
        webSocketPortal = (WebSocketPortalImpl)context.getBean("webPortal");
        
        // The view receives a HashSet, so the table rows have no guaranteed order.
        Set<SlimDiscoPrinter> slimPrinters = new HashSet<SlimDiscoPrinter>();
       
        for (DiscoveredPrinter p : webSocketPortal.getConnectedPrinters()) {
            slimPrinters.add(new SlimDiscoPrinter(p));
        }
        
        return new ModelAndView("printertable", "connectedPrinters", slimPrinters);
    }
}
