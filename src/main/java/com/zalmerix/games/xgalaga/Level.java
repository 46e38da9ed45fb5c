/*
 * Loads a level from a raw text resource into per-alien tables (shape, path number, entry delay)
 * and up to 30 movement paths, then applies them to Alien objects. readLevel feeds each line to
 * readLine, which sends "path." lines to parse_path and "shapes:", "paths:" and "delays:" blocks
 * to parse, which reads its data from the following continuation lines through the shared reader.
 * The fields chk (column in the current line) and index (current alien slot) are cursors shared by
 * parse and its helpers. Once loaded, updateAlien and set_xy give an alien its start position,
 * delay, path and first steering entry.
 */
package com.zalmerix.games.xgalaga;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Level {
  /**
   * Per-alien tables indexed by alien number, each sized maxAliens; a shape below zero marks an
   * empty slot.
   */
  private int[] al_shapes;
  private int[] al_delays;
  private int[] al_paths;
  /**
   * Steering entries per path: epaths[path][entry], at most 50 per path including the -1/-1 end
   * marker written by parse_path.
   */
  public path_entry[][] epaths;  
  public path_info[] pathinfo;
  private Resources resources;
  /**
   * Column cursor into the continuation line being parsed; parse resets it to 0 for each new line.
   */
  public  int chk=0;
  /**
   * Alien slot last written; readLine resets it to -1 so each block fills slots from 0.
   */
  public  int index=-1;
  /**
   * Kept as a field so parse can read continuation lines from the stream that readLevel opened.
   */
  private BufferedReader reader=null;
  private ResourceMgr resourceMgr;
  
  static public final int NUMPATHS = 30;
  static public final int PF_PATHDEF = 1;
  static public final int PF_PATHS   = 2;
  static public final int PF_SHAPES  = 3;
  static public final int PF_DELAYS  = 4;

  static public class path_entry {
	  public int dir;
	  public int duration;
  }
  static public class path_info {
	  public int len;
	  public int starty;
	  public int startx;
  }
  
  public Level(ResourceMgr resourceMgr, int maxAliens)
  {
	this.resourceMgr = resourceMgr;
	this.resources = resourceMgr.resources;
    al_shapes = new int[maxAliens];
    al_delays = new int[maxAliens];
    al_paths = new int[maxAliens];
    epaths=new path_entry[NUMPATHS][50]; 
    pathinfo=new path_info[NUMPATHS]; 
    for(int i=0;i<NUMPATHS; i++){
    	for(int j=0; j<50; j++){
    		epaths[i][j] = new path_entry();
    	}
    }
    for(int i=0;i<NUMPATHS; i++){
    	pathinfo[i] = new path_info();
    }    
  }

  public int get_shape(int anum)
  {
    return al_shapes[anum];
  }

  public int get_path(int anum)
  {
    return al_paths[anum];
  }

  public int get_delay(int anum)
  {
    return al_delays[anum];
  }
  public int get_duration(int pathnum, int cp_index) {
	  return epaths[pathnum][cp_index].duration;
  }
  public int get_dir(int pathnum, int cp_index) {
	  return epaths[pathnum][cp_index].dir;
  }
  /**
   * A negative shape (from a '-' in the shapes block) means no alien uses this slot, so the alien
   * is reset rather than placed.
   */
  public void updateAlien(Alien alien) {
	  int anum = alien.alienNum;
	  if (get_shape(anum)<0) {
		  alien.reset();
	  }else{
		  set_xy(alien);
          alien.enterDelay = get_delay(anum);
          alien.path = get_path(anum);
          alien.direction =get_dir(alien.path,0);
          alien.steer=get_duration(alien.path, 0);		  
	  }
  }
  /**
   * Start coordinates are stored against a 400 by 500 reference field and scaled to the canvas,
   * multiplying before dividing; e.g. startx 200 on an 800-wide canvas gives 800*200/400 = 400.
   */
  public void set_xy(Alien alien) {
	  int anum=alien.getAlienNum();
	  alien.x=(resourceMgr.canvasWidth *pathinfo[al_paths[anum]].startx)/400;
	  alien.y=(resourceMgr.canvasHeight *pathinfo[al_paths[anum]].starty)/500;
  }  
  /**
   * Resetting both cursors first keeps a previous level's positions from carrying over.
   */
  public void readLevel(int num) {
	   chk=0;
	   index=-1;
	   InputStream is = resources.openRawResource(get_LevelIdx(num));
	   reader = new BufferedReader(new InputStreamReader(is));			
	   try {
		   String line = null;
		   while ((line = reader.readLine()) != null) {
			   readLine(line);
		   }
	   } catch (IOException e) {
		   e.printStackTrace();			
	   } finally {
		   try {
			   is.close();
		   } catch (IOException e) {
			   e.printStackTrace();
		   }			
	   }	
	   // Runs after the stream is closed, whether or not reading failed.
	   System.gc();
  }

  /**
   * Only 2 through 15 select their own resource; 1 and every other number, including 0, negatives
   * and values above 15, fall back to level1.
   */
  public int get_LevelIdx(int num) {
	  int levelIdx=R.raw.level1;
	  if (num==2) {
		  levelIdx=R.raw.level2;
		} else if (num==3) {
		  levelIdx=R.raw.level3;
		} else if (num==4) {
		  levelIdx=R.raw.level4;
		} else if (num==5) {
		  levelIdx=R.raw.level5;
		} else if (num==6) {
		  levelIdx=R.raw.level6;
		} else if (num==7) {
		  levelIdx=R.raw.level7;
		} else if (num==8) {
		  levelIdx=R.raw.level8;
		} else if (num==9) {
		  levelIdx=R.raw.level9;
		} else if (num==10) {
		  levelIdx=R.raw.level10;
		} else if (num==11) {
		  levelIdx=R.raw.level11;
		} else if (num==12) {
		  levelIdx=R.raw.level12;
		} else if (num==13) {
		  levelIdx=R.raw.level13;
		} else if (num==14) {
		  levelIdx=R.raw.level14;
		} else if (num==15) {
		  levelIdx=R.raw.level15;
		}  
	  return levelIdx;
  }
  /**
   * Lines with no known prefix get token -1 and are ignored, as are the continuation lines parse
   * consumes itself, since readLevel never sees them.
   */
  public void readLine(String line) throws IOException {
    int token=get_Token(line);
	index=-1;
    
    if (token==PF_PATHDEF) {
      parse_path(line);
    } else if (token==PF_SHAPES) {
    	parse(line,token);
    } else if (token==PF_PATHS) {
      	parse(line,token);
    } else if (token==PF_DELAYS) {
    	parse(line,token);
    }

  }

/**
 * Maps '0'-'9' to 0-9, 'a'-'z' to 10-35 and 'A'-'Z' to 36-61; e.g. 'c' gives 12 and 'B' gives 37.
 * '-' gives -1, and any other character is logged and gives 0.
 */
private int get_pathNum(char ch){
	int pathNum=0;
	if (ch>='0' && ch<='9') {
		pathNum=ch-'0';
	} else if (ch>='a' && ch<='z') {
		pathNum=ch-'a'+10;
	} else if (ch>='A' && ch<='Z') {
		pathNum=(ch-'A')+10+26;
	} else if (ch=='-') {
		pathNum=-1;
	} else {
		Log.w(getClass().getName(),ch+" is not a valid path identifier");
	}
	return pathNum;
}
private int get_Token(String buf) {
	int token=-1;
    if (buf.startsWith("paths:")) {
      token = PF_PATHS;
    } else if (buf.startsWith("path.")) {
        token = PF_PATHDEF;
    } else if (buf.startsWith("delays:")) {
        token = PF_DELAYS;
    } else if (buf.startsWith("shapes:")) {
        token = PF_SHAPES;
    }	
	return token;
}

private boolean iscompass(char ch){
  return (ch=='n' || ch=='e' || ch=='s' || ch=='w');  
}

/**
 * Case-insensitive 16-point compass: "n" is 0 and the codes run clockwise in single steps to "nnw"
 * at 15; unmatched text returns -1.
 */
private int checkdir(String cstring) {
  if (cstring.compareToIgnoreCase("n")==0) return 0;
  if (cstring.compareToIgnoreCase("nne")==0)return 1;
  if (cstring.compareToIgnoreCase("ne")==0) return 2;
  if (cstring.compareToIgnoreCase("ene")==0) return 3;
  if (cstring.compareToIgnoreCase("e")==0) return 4;
  if (cstring.compareToIgnoreCase("ese")==0) return 5;
  if (cstring.compareToIgnoreCase("se")==0) return 6;
  if (cstring.compareToIgnoreCase("sse")==0) return 7;
  if (cstring.compareToIgnoreCase("s")==0) return 8;
  if (cstring.compareToIgnoreCase("ssw")==0) return 9;
  if (cstring.compareToIgnoreCase("sw")==0) return 10;
  if (cstring.compareToIgnoreCase("wsw")==0) return 11;
  if (cstring.compareToIgnoreCase("w")==0) return 12;
  if (cstring.compareToIgnoreCase("wnw")==0) return 13;
  if (cstring.compareToIgnoreCase("nw")==0) return 14;
  if (cstring.compareToIgnoreCase("nnw")==0) return 15;
  return -1;
}

/**
 * The header line itself supplies no values; its trailing backslash only starts the block. Each
 * continuation line gives up to ten entries, and reading stops after the first line without a
 * trailing backslash, which is still parsed.
 */
private void parse(String cp,int token)
{
	String filebuf = cp;
	int i; 
	 // a trailing '\' means the data continues on the next line
	 while (filebuf.charAt(filebuf.length()-1)=='\\') {
		 chk=0;
		 try {
			 filebuf = reader.readLine();
    	 } catch (IOException e) {
	    }  
		// index is not reset between continuation lines, so the second line continues at slot 10,
		// the third at 20, and so on.
		for (i=0;i<10;i++) {		
          index++;         
          while( chk<filebuf.length() && filebuf.charAt(chk)==' ' )chk++ ;
          // Shapes and paths take the character at position i of the line, one character per
          // alien, while delays read a three-character field at chk.
          if (token==PF_SHAPES){
        	 parse_shapes(filebuf,chk,i);
          } else if (token==PF_PATHS) {
          	 parse_paths(filebuf,chk,i);
          } else if (token==PF_DELAYS) {
              parse_delays(filebuf,i);
          }
          // Stops the line early once chk has reached its end.
          if(chk==filebuf.length()){
			break;
          }
		}
	}
}

/**
 * Reads a fixed three-character number at chk, so "010020" gives 10 and then 20; any parse or
 * substring failure stores -1 for that slot.
 */
private void parse_delays(String cp,int pu) 
{
	int delay=-1;
	try {
		delay = Integer.parseInt(cp.substring(chk, chk+3));
	} catch(Exception e) {
      
	} finally {
		al_delays[index]=delay;
	}
	chk+=3;
}

private void parse_shapes(String cp,int p,int i)
{
  al_shapes[index]=get_pathNum(cp.charAt(i));
}

private void parse_paths(String cp,int p,int i)
{
  al_paths[index]=get_pathNum(cp.charAt(i));
}
 
/**
 * Expects "path.X" with the path id at column 5, then a signed x,y start pair, a ':' and pairs of
 * compass direction and duration. E.g. "path.3 200,0: s 20 se 10" gives path 3 starting at (200,0)
 * with entries (8,20) and (6,10), then the -1 end marker at entry 2 and len 2. A line without a
 * coordinate pair returns early and leaves the path as it was.
 */
private void parse_path(String buf){
	char[] cbuf = buf.toCharArray();
	int pnum,sx,sy;
	int duration = 0;
	int	curentry=0;
	Matcher matcher;
	pnum = get_pathNum(buf.charAt(5));
	// Coordinates are one to three digits with an optional sign.
	Pattern pattern=Pattern.compile("([+-]\\d{1,3}|\\d{1,3})\\,([+-]\\d{1,3}|\\d{1,3})");
	matcher = pattern.matcher(buf);
	int fnd;
	int dp;	
	if(matcher.find()){
		String[] coord = matcher.group().split(",");
		sx = Integer.parseInt(coord[0].trim());
	    sy = Integer.parseInt(coord[1].trim());
    } else {
    	return;
    }
	// Searches from the last coordinate character so the ':' after the pair is found.
	fnd = buf.indexOf(':',matcher.end()-1);
	pattern=Pattern.compile("\\d{1,3}");	    
	while(!iscompass(cbuf[fnd])) fnd++;	
	while (fnd<cbuf.length) {
	   	dp=0;
	   	String direction = "";
	   	// Gathers at most three compass letters, the longest direction name checkdir accepts.
	   	while(fnd<cbuf.length && iscompass(cbuf[fnd]) && dp<3) {
		   direction+=cbuf[fnd];
		   fnd++;
		   dp++;
	   	}		
	   	int gotdir = checkdir(direction);
	   	// Duration is the next one-to-three-digit number after the direction; if none is found,
	   	// the previous entry's duration is reused.
	   	matcher = pattern.matcher(buf.substring(fnd));
	   	if(matcher.find()){
  	   	  duration = Integer.parseInt(matcher.group());
		  fnd += matcher.end();
		}
	    // Skips the separator after the number so the next pass starts at the next direction.
	    fnd+=1;
		epaths[pnum][curentry].dir = gotdir;
		epaths[pnum][curentry].duration = duration;
		curentry++;
	}
	// Marks the end of the path so steering code can detect it by dir -1.
	epaths[pnum][curentry].dir=-1;
	epaths[pnum][curentry].duration=-1;	
	pathinfo[pnum].len=curentry;
	pathinfo[pnum].startx=sx;
	pathinfo[pnum].starty=sy;
	
}

public void release() {
	resourceMgr = null;
	resources = null;
	reader=null;
}
}
