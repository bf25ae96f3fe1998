package com.torvoto.commands;

import com.Dortetec.Device.Device;
import com.Dortetec.Device.LogFire;
import com.Dortetec.Zone;
import com.Network.HttpURLi;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All Cloud commands are defined here.
 **/
public class CloudCommands
{
    /**
     * Save Device's state to Cloud
     *
     * @param zone the zone this device belongs to
     * @param device the device to be saved to cloud
     **/
   public static void saveToCloud(Zone zone, Device device)
   {
       String deviceMake = convertDeviceMake(device.getDeviceMake());
       System.out.println(deviceMake);

       SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmma");
       String time = format.format(new Date());

       DecimalFormat decimalFormat = new DecimalFormat();
       decimalFormat.setMaximumFractionDigits(8);
       decimalFormat.setMinimumFractionDigits(8);

       LogFire logFire = null;
       if(device instanceof LogFire)
           logFire = (LogFire) device;

       if(logFire != null)
       {
           System.out.println("Device state : " + device.getState());
           String PWO = device.getState().equals("Off") ? "_NO" : "YES";
           String TEM = logFire.getBurnerLevel() + "";
           if(TEM.length() < 3)
           {
               while(TEM.length() < 3)
                   TEM = "0" + TEM;
           }

           String contents = "PWO" + PWO + "TEM" + TEM + "MIN009MAX035THM_NOFLM000FAN000AU1000AU2000CLD_NOHOO" +
                                                                                                        "1234567" + "TSTENAU" + time;

           System.out.println("Temperature : " + TEM);

           contents +=  "TML"+ (PWO.equals("YES") ? (TEM.charAt(1) + "" + TEM.charAt(2) + "X") : "Off");
           contents += "\tSerial Number";
           contents += "\t" + zone.getLocation() + "\t" + decimalFormat.format(zone.getLatitude())+ "\t" +
                                                                        decimalFormat.format(zone.getLongitude());
           contents += "\t7.61728382\t7.60031414\t7.63293791\t0.00000000";
           contents = URLEncoder.encode(contents);
           String urlStr = "http://devicecloud.example/iGloo/cgi-bin/s.php?n=DState.ds&d=" + deviceMake + "&c=" + contents + "&t";

           urlStr += "=TOKEN_PLACEHOLDER";
           System.out.println("URL : " + urlStr);
           // Runs on the caller's thread, which must not be the main thread.
           new HttpURLi().performGetCall(urlStr);
       }
   }
    
    /**
     * Convert the given Device Make to Cloud Readable data
     *
     * @param deviceMake the device make to be converted
     *
     * @return Cloud Readable Data
     **/
   public static String convertDeviceMake(String deviceMake)
   {
      if(deviceMake.contains("&"))
          deviceMake = deviceMake.replace("&", "");
      if(deviceMake.contains("-"))
          deviceMake = deviceMake.replace('-', '1');
      return deviceMake;
   }
}
