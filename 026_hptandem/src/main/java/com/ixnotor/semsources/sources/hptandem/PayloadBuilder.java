/*
 * Turns each completed primary record into text payloads and hands them to the subclass through
 * onNewPayload. onPrimaryRecordComplete starts a visit of the record. Each element entered gets a
 * new map of its parameters, queued in a list kept across calls. Leaving a primary record emits
 * the queued maps in order and then resets the list. Every other sink event is ignored.
 */
package com.ixnotor.semsources.sources.hptandem;

import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.hptandem.exception.RecordTypeNotSupportedException;
import com.ixnotor.semsources.sources.hptandem.visitor.IElementVisitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PayloadBuilder implements IHPTandemEventSink, IElementVisitor {
	
	public abstract void onNewPayload(String payload);
	
	private List<IParameterMap> parameters = new ArrayList<IParameterMap>();

	/**
	 * Joins the entries as key=value separated by tabs and drops the final tab; e.g. entries a=1
	 * and b=2 give "a=1\tb=2", and an empty map gives an empty string.
	 */
	private String createPayloadFromParameters(IParameterMap params) {
		StringBuffer builder = new StringBuffer();
		Iterator<Map.Entry<String,Object>> iter = params.iterate();
		while(iter.hasNext()){
			Map.Entry<String,Object> ent = iter.next();
			builder.append(ent.getKey());
			builder.append("=");
			builder.append(ent.getValue().toString());
			builder.append("\t");
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
		
	}
	
	@Override
	public void onEnterElement(HPTandemElement element) {
		// A fresh map for each element comes from the overridable factory, so a subclass can
		// supply a TranslatedParameterMap.
		IParameterMap params = createParameterMap();
		
		try {
			element.collectParameters(params);
			parameters.add(params);
		}catch(NoTranslationAvailableException nttnattae) {
			// On a translation failure the partly filled map is not queued and the hook is called,
			// so by default that element yields no payload.
			onTranslationException(element,nttnattae);
		}
		
	}
	

	@Override
	public void onLeaveElement(HPTandemElement element) {
		// Only HPTandemRecord elements may reach here; any other type throws ClassCastException.
		// Leaving a primary record emits every map gathered so far, then starts a fresh list.
		if(((HPTandemRecord)element).getRecordType() == IRecordTypeKeys.REC_TYPE_ZSFG_VAL_AUD_REC_PRIMARY){
			for(IParameterMap p : parameters){
				onNewPayload(createPayloadFromParameters(p));
			}
			parameters = new ArrayList<IParameterMap>();
		}
	}
	
	@Override
	public void onPrimaryRecordComplete(HPTandemRecord record) throws Exception {
		record.visit(this);
	}
	
	
	/* no-op event handlers */
	@Override
	public void onComplete(HPTandemFile file) {};
	@Override
	public void onIOException(DataStreamCursor stm, IOException ioe) throws IOException {};
	@Override
	public void onNewPrimaryRecord(HPTandemRecord record) throws Exception {};
	@Override
	public void onNewSecondaryRecord(HPTandemRecord record) throws Exception {};
	@Override
	public void onReadHeader(HPTandemFileHeader header) throws Exception {};
	@Override
	public void onRecordTypeNotSupportedException(DataStreamCursor stm,RecordTypeNotSupportedException rtnse) throws Exception{};
	@Override
	public void onUnusedBytesForRecord(HPTandemRecord record, int numberOfBytesUnused, int newCursorValue) throws Exception{};

	/* overridables */
	public void onTranslationException(HPTandemElement e, NoTranslationAvailableException nttae) {}
	/**
	 * The default stores values untranslated; override it to change how each element's fields are
	 * recorded.
	 */
	public IParameterMap createParameterMap(){ return new BasicParameterMap(); }
}
