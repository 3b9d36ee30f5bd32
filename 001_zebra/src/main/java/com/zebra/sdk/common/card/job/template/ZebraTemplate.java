/*
 * Declares the operations for managing printer-side card templates and template images by name:
 * saving, reading, listing and deleting them, listing a template's fields, and building a
 * TemplateJob from a template plus a field-to-value map. Templates travel as strings and images as
 * byte arrays.
 */
package com.zebra.sdk.common.card.job.template;

import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface ZebraTemplate {
    public void deleteTemplate(String templateName) throws IllegalArgumentException, ZebraCardException, IOException;
    public void saveTemplate(String templateName, String templateData) throws IllegalArgumentException, ZebraCardException, IOException;
    public String getTemplate(String templateName) throws IllegalArgumentException, IOException;

    public List<String> getAllTemplateNames() throws IOException;

    /* Retrieves a list of the editable fields contained within the specified template. */
    public List<String> getTemplateFields(String templateName) throws IllegalArgumentException, ZebraCardException, IOException;
    
    /**
     * Takes the same String-to-String map type that convertDataDocumentToDataMap returns, so a
     * data document can be converted first and then passed here.
     */
    public TemplateJob generateTemplateJob(String templateName, Map<String, String> data) throws ZebraCardException, IOException;
    
    public void deleteTemplateImage(String imageName) throws ZebraCardException, IOException;
    public List<String> getAllTemplateImageNames() throws IOException;
    /**
     * Images are exchanged as raw byte arrays under a name; the interface fixes no image format.
     */
    public byte[] getTemplateImageData(String imageName) throws IOException, IllegalArgumentException;

    public void saveTemplateImage(String templateImageName, byte[] imageData) throws IOException, IllegalArgumentException;

    public Map<String, String> convertDataDocumentToDataMap(String dataDocument) throws IllegalArgumentException, ZebraCardException;
}
