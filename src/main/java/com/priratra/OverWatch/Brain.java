package com.priratra.OverWatch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Gets a player's ban count by reading the profile page built from the stored username.
 */
public class Brain {
	String username;
	int maxBans = 25;
	
	public Brain(String usernameNew){
		//get username
		username = usernameNew;		
	}
	
	// A network error reaches the caller, so it is not taken for a player with no bans.
	public int getPlayerBanHistory() throws IOException{
		//setup variables
		int bans = 0;
		
		try {
            URL url = new URL("http://mcbans.com/player/"+username+"/");
            URLConnection conn = url.openConnection();
            //read the ban html code
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;
            // Only counts from 0 to maxBans are looked for, and the last matching line wins. For
            // the line <div class="section-content">7</div>, stripping every non-digit leaves "7",
            // so bans becomes 7.
            while ((inputLine = br.readLine()) != null) {
            	//check for ban count
            	for (int i = 0; i <= maxBans; i++){
            		//if a ban count is found
                    if(inputLine.contains("<div class=\"section-content\">"+i+"</div>")){
                    	//retrieve ban count
                    	bans = Integer.parseInt(inputLine.replaceAll("[\\D]", ""));
                    }
            	}
            }
            br.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
		return bans;	
	}
	
	public String getPlayerBanURL(){
		//return the url of the bans of this player
		return "http://mcbans.com/player/"+username+"/";
	}

}
