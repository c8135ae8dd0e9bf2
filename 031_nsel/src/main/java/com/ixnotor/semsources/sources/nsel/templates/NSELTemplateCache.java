package com.ixnotor.semsources.sources.nsel.templates;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;

import java.util.HashMap;

/**
 * A simple Map which caches templates and performs lookups on those templates
 */
public class NSELTemplateCache implements INSELTemplateCache{

	/**
	 * The maximum capacity of the NSELTemplateCache is set to 1024 units.
	 */
	private final int CACHE_CAP_SIZE = 1024;

	/**
	 * Keyed by template id; holds at most CACHE_CAP_SIZE entries.
	 */
	private HashMap<Integer, Template> templateMap;
	private ILogger logger;
	
	public NSELTemplateCache() {
		
		logger = FrameworksContext.getInstance().getLogger(getClass());
		templateMap = new HashMap<Integer, Template>();
		
	}

	/**
	 * Adds a new Template to the cache. The templateId (key) must be unique.
	 * If a template is added with a templateId which is already in use, it will
	 * overwrite the old template. When the cache is full the template is dropped.
	 * 
	 * @param template The template to cache
	 * @param templateId The unique identifier for the template
	 */
	@Override
	public void addTemplate(Template template, int templateId) {
		
		// Entries are never removed, so once 1024 ids are held every add of a new id is dropped;
		// a template whose id is already cached still overwrites the old one.
		if (templateMap.size() < CACHE_CAP_SIZE || templateMap.containsKey(templateId)) {
		
			templateMap.put(templateId, template);
		
		}
		else {
			
			logger.warn("Template cache is full (maximum size is " + CACHE_CAP_SIZE + "). " +
					"The received template with id " + templateId + " will be dropped.");
		}
		
	}

	/**
	 * Retrieves a Template from the cache. 
	 * @param templateId The unique identifier for the template
	 * @return	Returns a Template, or null if templateId not found
	 */
	@Override
	public Template getTemplate(int templateId) {
		// Returns null for an id that was never stored, including one dropped at the cap.
		return templateMap.get(templateId);
	}

}
