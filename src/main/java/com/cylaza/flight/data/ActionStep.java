/*
 * Parses a plain-text file of named steps into an ActionStep array and exposes that parser to
 * AssetManager through LOADER. parseSteps scans for "[name]" header lines and creates a step for
 * each one. It then hands the shared reader to readFields, which consumes key=value lines up to "-
 * end -", so parseSteps resumes right after that marker. Fields whose keys never appear keep their
 * defaults of 0, false or null.
 */
package com.cylaza.flight.data;

import com.badlogic.gdx.files.FileHandle;
import com.cylaza.flight.reward.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class ActionStep {
	public static AssetManager.AssetLoader LOADER =new AssetManager.AssetLoader() {
		@Override public Object load(String fileName, FileHandle f) {
			return parseSteps(f);
		}
	};
	private String name;
	private int pos;
	private int x, y;
	private int model,num;
	private float delay;
	private String action;
	private boolean waitPrev;
	private float waitTime;
	private int offX,offY;
	public String getAction()
	{
		return action;
	}
	/**
	 * Unknown keys are ignored, lines starting with '-' other than the end marker are skipped, and
	 * a line without '=' is printed and skipped. A value that fails to parse ends this step's
	 * reading with the fields set so far. parseSteps then passes over the rest of the block,
	 * because it reacts only to bracketed headers.
	 */
	public void readFields(BufferedReader reader)
	{
		String line;
		try{
		while((line = reader.readLine()) != null)
		{			
			line = line.trim();
			if(!line.equals(""))
			{
				if(line.equals("- end -"))
				{
					return;
				}
				else
				{
					if(line.charAt(0)=='-') continue;
					int index=line.indexOf("=");
					if(index<0){
						System.out.println(line);
						continue;
					}
					String key=line.substring(0,index).trim();
					String value=line.substring(index+1).trim();
					if(key.equals("name"))
					{
						// The literal text null clears the name instead of being stored as a
						// string.
						if(value.equals("null")) value=null;
						name = value;
					}
					else if(key.equals("pos"))					
					{
						pos = Integer.parseInt(value);						
					}
					else if(key.equals("x"))					
					{
						x = Integer.parseInt(value);						
					}
					else if(key.equals("y"))					
					{
						y = Integer.parseInt(value);						
					}
					else if(key.equals("model"))					
					{
						model = Integer.parseInt(value);						
					}
					else if(key.equals("num"))					
					{
						num = Integer.parseInt(value);						
					}
					else if(key.equals("action"))					
					{
						action = value;						
					}
					else if(key.equals("waitPrev"))					
					{
						waitPrev = Boolean.parseBoolean(value);						
					}
					else if(key.equals("delay"))					
					{
						delay = Float.parseFloat(value);						
					}
					else if(key.equals("waitTime"))					
					{
						waitTime = Float.parseFloat(value);						
					}
					else if(key.equals("offX"))					
					{
						offX = Integer.parseInt(value);						
					}
					else if(key.equals("offY"))					
					{
						offY = Integer.parseInt(value);						
					}
				}
			}
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	public void setName(String s)
	{
		name = s;
	}
	public float getDelay()
	{
		return delay;
	}

	public int getModel()
	{
		return model;
	}
	public int getNum()
	{
		return num;
	}
	public int getOffX()
	{
		return offX;
	}
	
	public int getOffY()
	{
		return offY;
	}
	public int getPos()
	{
		return pos;
	}
	public boolean isWaitPrev()
	{
		return waitPrev;
	}
	public float getWaitTime()
	{
		return waitTime;
	}
	public int getX()
	{
		return x;
	}
	public int getY()
	{
		return y;
	}
	/**
	 * Returns null when the file cannot be opened, and an empty array when the file contains no
	 * header line.
	 */
	public static ActionStep[] parseSteps(FileHandle f)
	{
		String name;
		ActionStep steps[]=null;
		InputStream in;
		try {
			in = f.read();
		} catch (Exception e1) {
			e1.printStackTrace();
			return steps;
		}
		BufferedReader reader=new BufferedReader(new InputStreamReader(in),512);

		try {
			String line=null;
			// skip ahead to the first "[name]" header line
			while((line=reader.readLine())!=null){
				try {
					line=line.trim();
					if(line.equals("")) continue;
					// This scan accepts any line starting with '[', but the loop below also
					// requires a closing ']', so a first header without one yields no step.
					if(line.charAt(0)!='[') continue;
					break;
				} catch (Exception e) {
				}
			}

			Vector<ActionStep> vector=new Vector<ActionStep>();
			while(line!=null){
				try {
					line=line.trim();
					if(!line.equals("") && line.charAt(0)=='[' && line.charAt(line.length()-1)==']'){
						ActionStep step=new ActionStep();
						name=line.substring(1, line.length()-1);
						step.setName(name);
						step.readFields(reader);
						vector.add(step);
					}
					line=reader.readLine();
				} catch (Exception e2) {
				}
			}
			if(reader!=null)try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			steps=new ActionStep[vector.size()];
			vector.toArray(steps);
			return steps;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return steps;
	}

}
