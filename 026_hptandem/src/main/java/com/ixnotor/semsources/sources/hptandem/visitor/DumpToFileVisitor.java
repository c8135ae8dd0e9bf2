package com.ixnotor.semsources.sources.hptandem.visitor;

import com.ixnotor.semsources.sources.hptandem.HPTandemElement;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Dumps the structure of an HPTandemElement to a file in the filesystem.
 * Call open() before visiting and close() afterwards.
 */
public class DumpToFileVisitor implements IElementVisitor {
	
	private String filename; // name of the file to open
	
	private PrintWriter out = null; // the file to write dump to
	
	/**
	 * open() must run before any visit, otherwise onEnterElement fails on the null writer. An
	 * existing file is overwritten.
	 */
	public void open(String filename) throws IOException {
		this.filename = filename;
		
        File f = new File(this.filename);
        out = new PrintWriter(new FileWriter(f));
	}
	
	/**
	 * Does nothing if open() was never called. Output is buffered until this point.
	 */
	public void close() {
		if (out != null)
			out.close();
	}
	
	@Override
	public void onEnterElement(HPTandemElement element) {
		out.println("");
		out.println(element);
	}

	@Override
	public void onLeaveElement(HPTandemElement element) {
		out.println("");
	}

}
