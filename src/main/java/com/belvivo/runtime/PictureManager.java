/*
 * Translates a field's gx picture into the format strings used by charts and by pivot output,
 * based on the field's type name and its percentage flag. Numeric pictures are reduced to the
 * count of digits after their last dot. Date pictures made of format letters are passed through
 * with case changes. Pictures built from 9s are rebuilt by a shared helper from the language code
 * and the positions of the year and time parts.
 */
package com.belvivo.runtime;

import com.belvivo.runtime.data.QueryField;

public class PictureManager {
    
    //Returns the picture of a date or date-hour field from the gx picture
    private static String CalculateDateorDateTimePictureFromGXPicture(boolean isoutputpivot, String language, String picture){
        String result = "";
        if(language.trim().equals("eng")){
            if(picture.indexOf("/9999")!=-1){
                result = "MM/dd/yyyy";
            }
            else{
                result = "MM/dd/yy";
            }
        }
        else if(language.trim().equals("spa") || language.trim().equals("ita") || language.trim().equals("por")) {
            if(picture.indexOf("/9999")!=-1){
                result = "dd/MM/yyyy";
            }
            else{
                result = "dd/MM/yy";
            }
        }
        else{
            if(picture.indexOf("/9999")!=-1){
                result = "MM/dd/yyyy";
            }
            else{
                result = "MM/dd/yy";
            }
        }
        if(picture.indexOf(":")!=-1){
                // The seconds pattern is tested first because " 99:99" is also contained in "
                // 99:99:99".
                if(picture.indexOf(" 99:99:99")!=-1){
                    if(isoutputpivot){
                        result += " jj:nn:ss";
                    }
                    else{
                        result += " jj:mm:ss";
                    }
                }
                else if(picture.indexOf(" 99:99")!=-1){
                    if(isoutputpivot){
                        result += " jj:nn";
                    }
                    else{
                        result += " jj:mm";
                    }
                }
                else if(picture.indexOf("/9999 99")!=-1 || picture.indexOf("/99 99")!=-1){
                        result += " jj";
                }
            }
        return result;
    }
    
    //To convert a gx picture to a chart picture
    public static String ConvertGxPictureToChartPicture(String language, QueryField f){
        String gxpic = f.Picture;
        // An empty or blank picture gives an empty chart picture for every type.
        if(gxpic.trim().equals("")){
            return "";
        }
        String result = "";
        if(f.Type.equals("System.Int32") || f.Type.equals("System.Single")|| f.Type.equals("System.Double")){
            // Digits after the last dot become zeros, so "ZZZ9.99" gives "0.00" and "ZZZ9" gives
            // "0".
            if(gxpic.indexOf(".")!=-1){
                String tail = gxpic.substring(gxpic.lastIndexOf(".") + 1, gxpic.length());
                result = "0.";
                for(int i=0;i<tail.length();i++){
                    result += "0";
                }
                return result;
            }
            else{
                return "0";
            }
        }
        else if(f.Type.equals("System.DateTime")){
            // A picture without "99/" or "99:" is treated as letter-based: it is lower-cased and
            // every m becomes M, so "DD/mm/YY" gives "dd/MM/yy".
            if(gxpic.indexOf("99/")==-1 && gxpic.indexOf("99:")==-1){
                return gxpic.toLowerCase().replaceAll("m", "M");
            }
            else{ 
                    return CalculateDateorDateTimePictureFromGXPicture(false, language, gxpic);
            } 
        }
        else{
                return "";
        }
    }
            
    
    //Function to create the pivot picture from the gx picture
    public static String ConvertGxPictureToPivotPicture(String language, QueryField f){
        String result = "";
        String gxpic = f.Picture;
        // Unlike the chart conversion there is no early exit for an empty picture, so a Single or
        // Double without a dot defaults to two decimals. Example: "ZZ9.9" with Percentage set
        // gives "@N:1,true,%,right".
        if(f.Type.equals("System.Single") || f.Type.equals("System.Double")){
            
            if(gxpic.indexOf(".")!=-1){
                String tail = gxpic.substring(gxpic.lastIndexOf(".") + 1, gxpic.length());
                if(f.Percentage){
                   result = "@N:" + tail.length() + ",true,%,right";
                }
                else{
                   result = "@N:" + tail.length();
                   
                }
                return result;
            }
            else{ 
                if(f.Percentage){
                    result = "@N:2,true,%,right";
                }
                else{
                    result = "@N:2";
                }
                return result;
            } 
        }
        if(f.Type.equals("System.Int32")){
            // Whole numbers default to zero decimals, but a dot in the picture still sets the
            // decimal count.
            if(gxpic.trim().equals("") || gxpic.trim().indexOf(".") == -1){
                if(f.Percentage){
                    result = "@N:0,true,%,right";
                }
                else{
                    result = "@N:0";
                }
                return result;
            }
            else{
                String tail = gxpic.substring(gxpic.lastIndexOf(".") + 1, gxpic.length());
                if(f.Percentage){
                    result = "@N:" + tail.length() + ",true,%,right";
                }
                else{
                    result = "@N:" + tail.length();
                }
                return result;
            }
        }
        if(f.Type.equals("System.DateTime")){
             if(gxpic.trim().equals("")){
                 return gxpic;
             }
            // Letter-based pictures are upper-cased after "@D:". Pictures built from 9s are
            // rebuilt with pivot minutes and then upper-cased, so "99/99/99 99:99" in "eng" gives
            // "@D:MM/DD/YY JJ:NN".
            if(gxpic.indexOf("99/")==-1 && gxpic.indexOf("99:")==-1){
                 return "@D:" + gxpic.toUpperCase();
            }
            else{ 
                    String pic = CalculateDateorDateTimePictureFromGXPicture(true, language, gxpic);
                    return "@D:" + pic.toUpperCase();
            }
        }
        else{
            return "";
        }
        
    }
}
