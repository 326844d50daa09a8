/*
 * Orders chart values by trying to read both sides as whole numbers, then as decimals, then as
 * date-times, and finally by comparing their text with an en-US collator. A stage is used only
 * when both values parse; otherwise the next stage is tried. The constructor fixes ascending or
 * descending order, and the sign of every result is flipped for descending.
 */
package com.belvivo.runtime;

import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ChartValuesComparator implements Comparator{
    private boolean ascending;
    /**
     * 1 for ascending and -1 for descending; every comparison result is multiplied by it.
     */
    private int int_ascending;
    public ChartValuesComparator(){
        this(true);
    }
    public ChartValuesComparator(boolean Ascending){
        ascending = Ascending;
        if (ascending){
            int_ascending = 1;
        }else int_ascending = - 1;
    }
    
    
    
     /**
      * Tries "yyyy-MM-dd HH:mm:ss", then the same pattern with slashes, then date only. The parse
      * exception from the final attempt propagates to the caller.
      */
     public static Date ParseDateTime(String d) throws Exception{
                try{
                   DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
                    return df.parse(d);     
                }
                catch(Exception e1){
                    try{
                        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");  
                        return df.parse(d); 
                    }
                    catch(Exception e2){
                        try{
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");  
                            return df.parse(d); 
                        }
                        catch(Exception e3){
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");  
                            return df.parse(d); 
                        }   
                    }
                }
            }
    
    /**
     * Numbers are tried first so that "10" sorts after "9", which as text would sort before it.
     * Example, descending: "3.5" against "12" fails Long.parseLong but parses as doubles; 3.5 < 12
     * gives -1, and -1 times -1 gives 1. A pair like "5" and "abc" fails every parse and is
     * ordered as text.
     */
    public int compare(Object o1, Object o2){
        
        String so1 = o1.toString();
        String so2 = o2.toString();
        try{
            long a1 = Long.parseLong(so1);
            long a2 = Long.parseLong(so2);
            return (int_ascending *(compare(a1,a2)));
        }
        catch(Exception e){
            try{
                double a1 = Double.parseDouble(so1);
                double a2 = Double.parseDouble(so2);
                return (int_ascending*(compare(a1,a2)));
            }
            catch(Exception e2){
                 try{
                            Date d1 = ParseDateTime(so1);
                            Date d2 = ParseDateTime(so2);
                            return (int_ascending * (compare(d1,d2)));
                        }
                catch(Exception e3){
                    return (int_ascending*(compare(so1,so2)));
                }
            }
        }
    }
    
    
    public boolean equals(Object obj){
        if (((ChartValuesComparator)obj).ascending ==ascending)
            return true;
        return false;
    }
    
    /**
     * Uses after and before, so equal instants give 0.
     */
    private int compare(Date x, Date y) {
        if (x.after(y)) return 1;
        if(x.before(y)) return -1;
        return 0;
    }
 
    private int compare(String x, String y) {
            Collator c = Collator.getInstance(new Locale( "en", "US" )); 
            return c.compare(x, y);
     }
    
    private int compare(double x, double y){
        if (x> y)return 1;
        if (x < y)return -1;
        return 0;
    }
    private int compare(long x, long y){
        if (x> y)return 1;
        if (x < y)return -1;
        return 0;
    }
    
    private int compare(boolean x, boolean y){
        if(x==y)return 0; 
        if (x)return 1;
        return 0;
    }
}
