/*
 * Reports the generator name as the constant "Java".
 */
package com.belvivo.services;

public class GetGenerator		
{
	public String Execute()
	{	
		return "Java";
	}
}
