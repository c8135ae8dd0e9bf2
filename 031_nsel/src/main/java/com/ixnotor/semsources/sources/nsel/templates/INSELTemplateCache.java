/*
 * Declares storing a Template under an int id and fetching it back by that id.
 */
package com.ixnotor.semsources.sources.nsel.templates;

public interface INSELTemplateCache {

	public void addTemplate(Template template, int templateId);

	public Template getTemplate(int templateId);
	
}
