/*
 * Holds one stand element as a list of integer values, one per ElementType, each tied to the
 * Elements column it is read from. ForestStand fills intValue by column name, and getValue looks a
 * value up by type.
 */
package com.fenrario.formap.forest;

import java.util.ArrayList;

public class StandElement
{
	public enum ElementType
	{
		Tier,
		Coeff,
		Species,
		Age,
		Height,
		Diameter,
		MarketClass,
		Density,
		Volume
	}
	
	public static class ElementField
	{
		public ElementType type;
		public String fieldName;
		public String strValue;
		public int intValue;
		public double dblValue;
		
		public ElementField(ElementType type, String fieldName)
		{
			this.type = type;
			this.fieldName = fieldName;
			strValue = "";
		}
	}
	
	public ArrayList<ElementField> fields = new ArrayList<ElementField>();
	
	public StandElement()
	{
		initFields();
	}	
	
	private void initFields()
	{
		// Exactly one field per enum value, so getValue's 0 fallback is reached only for a null
		// type.
		fields.add(new ElementField(ElementType.Tier, "_10ARD"));
		fields.add(new ElementField(ElementType.Coeff, "_10KF"));
		fields.add(new ElementField(ElementType.Species, "_10MR"));			
		fields.add(new ElementField(ElementType.Age, "_10AMZ"));			
		fields.add(new ElementField(ElementType.Height, "_10H"));			
		fields.add(new ElementField(ElementType.Diameter, "_10D"));			
		fields.add(new ElementField(ElementType.MarketClass, "_10PSP"));
		fields.add(new ElementField(ElementType.Density, "_10SKAL"));
		fields.add(new ElementField(ElementType.Volume, "_10TUR1H"));
	}
	
	/**
	 * Returns 0 for a type with no field.
	 */
	public int getValue(ElementType type)
	{
		for (ElementField f : this.fields)
		{
			if (f.type == type)
			{
				return f.intValue;
			}
		}
		return 0;
	}
	
	
}
