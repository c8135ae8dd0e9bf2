package com.ixnotor.semsources.sources.nsel.templates;

import com.ixnotor.semsources.sources.nsel.fields.Field;
import com.ixnotor.semsources.sources.nsel.fields.NSELFieldIDMap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class Template {

	private int templateID;
	private NSELFieldIDMap map;
	private long timestamp;
	private List<Field> fields;


	/**
	 * Create a new Template object with the given template ID.
	 * @param templateID The unique templateID for this template
	 */
	public Template(int templateID){
		map = new NSELFieldIDMap();
		this.templateID = templateID;
		// Creation time in milliseconds since the epoch, fixed for the life of the template.
		timestamp = System.currentTimeMillis();
		fields = new ArrayList<Field>();
	}

	/**
	 * Add a new field to the internal fields list.
	 * @param fieldID The field identifier
	 * @param fieldLength The length of the field
	 */
	public void addField(int fieldID, int fieldLength){
		fields.add(new Field(fieldID, fieldLength));
	}

	/**
	 * 
	 * @return The fields list handled by this template
	 */
	public List<Field> getFields(){
		// Returns the internal list itself, so changes made through it alter what parseDataFlow
		// reads.
		return fields;
	}

	/**
	 * Get the templates creation timestamp.
	 * @return The templates creation timestamp
	 */
	public long getTimestamp(){
		return timestamp;
	}

	/**
	 * Parse a NSEL data flow record with given template as string representations. 
	 * 
	 * @param bb Contains the data flow record to parse
	 * @return	A string representation of the data record
	 */
	public String parseDataFlow(ByteBuffer bb){
		StringBuffer flowString = new StringBuffer();
		
		flowString.append("NSEL::NF_F_TEMPLATE_ID=");
		flowString.append(templateID);

		// Fields are read from bb in the order they were added, so that order must match the
		// record's layout. Output looks like "NSEL::NF_F_TEMPLATE_ID=256\tNAME=value", with one
		// tab-separated pair per field.
		for (int i = 0; i < fields.size(); i++) {
			flowString.append("\t");
			flowString.append(map.getField(fields.get(i).getFieldID()).name());
			flowString.append("=");
			flowString.append(map.getField(fields.get(i).getFieldID()).read(bb, fields.get(i).getFieldLength()));
		}

		return flowString.toString();
	}
}
