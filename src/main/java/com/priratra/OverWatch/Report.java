/*
 * Holds one player report and broadcasts it: sendReport messages every online player with the
 * overwatch.staff permission, then writes sender, target, message and timestamp into the shared
 * reports configuration and saves it to reportFile. Both static fields are shared by all reports
 * and must be set before generateId or sendReport runs. The storage slot is chosen from two
 * counters in that configuration, freeId and currentId.
 */
package com.priratra.OverWatch;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Report {
    
    int maxReports = 100;
    public static File reportFile;
    public static FileConfiguration reports;
    
    int reportId;
    Player reportTarget;
    Player reporter;
    String reportMessage;
    
    public Report(int reportIdNew, Player reportTargetNew, Player reporterNew, String reportMessageNew) {
	
	this.reportId = reportIdNew;
	this.reportTarget = reportTargetNew;
	this.reportMessage = reportMessageNew;
	this.reporter = reporterNew;
	
    }
    
    public static int generateId() {
	
	// The next id after currentId, which counts every report, so no two reports share an id.
	return reports.getInt("currentId") + 1;
    }
    
    public int getReportId() {
	return reportId;	
    }
    
    /**
     * The argument is not used; this report's stored message is returned, as with the two getters
     * below.
     */
    public String getReportMessage(int reportId) {
	return reportMessage;
    }
    
    public Player getReportTarget(int reportId) {
	return reportTarget;
    }
    
    public Player getReporter(int reportId) {
	return reporter;
    }
    
    public void sendReport() throws IOException {
	
	for(Player staff : Main.plugin.getServer().getOnlinePlayers()) {
	    if(staff.hasPermission("overwatch.staff")) {
		staff.sendMessage(OWmsg(ChatColor.GOLD + getReporter(getReportId()).getName() + " has submitted a report!"));
		staff.sendMessage(OWmsg("[Report ID: " + getReportId() + "]" + " - Reported Player: " + getReportTarget(getReportId()).getName()));
		staff.sendMessage(OWmsg(ChatColor.RED + "Reason: " + ChatColor.YELLOW + getReportMessage(getReportId())));
		staff.sendMessage(OWmsg("Type /ar <id> to accept the report!"));
	    }
	}
	
	// Gives zero-padded 24-hour timestamps in year/month/day order for the Date entry.
	DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	Calendar cal = Calendar.getInstance();
	
	int freeId = reports.getInt("freeId");
	// A nonzero freeId below currentId is used as the slot and then advanced; for example freeId 3
	// and currentId 5 store at Reports.3 and leave freeId 4 with currentId still 5. Otherwise
	// currentId goes up by one and the report is stored under its own id.
	if(freeId != 0) {
	    if(reports.getInt("freeId") < reports.getInt("currentId")) {
		reports.set("freeId", reports.getInt("freeId") + 1);
		reports.set("Reports." + freeId + ".Sender", getReporter(getReportId()).getName());
		reports.set("Reports." + freeId + ".Target", getReportTarget(getReportId()).getName());
		reports.set("Reports." + freeId + ".Message", getReportMessage(getReportId()));
		reports.set("Reports." + freeId + ".Date", dateFormat.format(cal.getTime()));
	    } 
	    
	    else {
		
		// Here freeId has reached currentId, so this is handled like the case where freeId is 0.
		reports.set("currentId", reports.getInt("currentId") + 1);
		reports.set("Reports." + getReportId() + ".Sender", getReporter(getReportId()).getName());
		reports.set("Reports." + getReportId() + ".Target", getReportTarget(getReportId()).getName());
		reports.set("Reports." + getReportId() + ".Message", getReportMessage(getReportId()));
		reports.set("Reports." + getReportId() + ".Date", dateFormat.format(cal.getTime()));
		
	    }
	    
	} 
	
	else {

		reports.set("currentId", reports.getInt("currentId") + 1);
		reports.set("Reports." + getReportId() + ".Sender", getReporter(getReportId()).getName());
		reports.set("Reports." + getReportId() + ".Target", getReportTarget(getReportId()).getName());
		reports.set("Reports." + getReportId() + ".Message", getReportMessage(getReportId()));
		reports.set("Reports." + getReportId() + ".Date", dateFormat.format(cal.getTime()));
	

	}
	
	// Saves the whole configuration, counters included, so the file matches memory; an IOException
	// goes to the caller.
	reports.save(reportFile);

    }
    
    private String OWmsg(String addition) {
	
	return ChatColor.WHITE + "[" + ChatColor.DARK_AQUA + "OW" + ChatColor.WHITE + "] " + addition;
	
    }
    
}
