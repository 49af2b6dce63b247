/*
 * Maps a share's type and subtype strings onto the fixed SHARE_TYPE table and packs both table
 * indexes into one integer, typeValue. initShareType is what sets the fields in the end. The
 * string constructor calls it directly, while the int constructor first decodes digits back to
 * names and then passes them through it, so both paths end in the same normalized state. An
 * unknown type falls back to "general" with an empty subtype and value 0. A known type with an
 * unknown subtype keeps the type and drops the subtype.
 */
package com.quanotra.mitube.objects;

public class ShareType{

	public static class ShareTypeDesc{
		public String name = "";
		public String[] subType = null;
		
		public ShareTypeDesc(String aName, String[] aSubType){
			name = aName;
			subType = aSubType;
		}
	}
	/**
	 * Order matters: a type's position here is its index in typeValue, and subtype position j
	 * encodes as (j + 1) * 10, so reordering changes every stored value.
	 */
	public static final ShareTypeDesc[] SHARE_TYPE = new ShareTypeDesc[]{
		new ShareTypeDesc("general",	new String[]{}),
		new ShareTypeDesc("traffic",	new String[]{"moderate", "heavy", "standstill"}),
		new ShareTypeDesc("speedcam",	new String[]{"static", "mobile", "police"}) };
	

	private String type					= "";
	private String subType				= "";
	private int typeValue				= 0;		// (subType index + 1) * 10 + type index
	
	
	public ShareType(String aType, String aSubType){
		initShareType(aType, aSubType);
	}
	/**
	 * Decodes a value built by initShareType. For example, 31 gives last digit 1 ("traffic") and
	 * 31 / 10 - 1 = 2 ("standstill").
	 */
	public ShareType(int aTypeValue){
		if ( aTypeValue < 0 ){
			aTypeValue = 0;
		}
		type = SHARE_TYPE[0].name;
		subType = "";

		// last digit is the type index
		String typeStr = Integer.toString(aTypeValue);
		if ( aTypeValue > 9 ){
			typeStr = typeStr.substring(typeStr.length() - 1);
		}
		int tValue = Integer.valueOf(typeStr);
		
		// A last digit equal to the table length, 3, steps back to 2 ("speedcam").
		if ( tValue >= SHARE_TYPE.length ){
			tValue--;
		}
		type = SHARE_TYPE[tValue].name;


		// subType index = typeValue / 10 - 1
		if ( aTypeValue > 9 ){
			int subTValue = aTypeValue / 10 - 1;
			
			int iSubType = subTValue;
			// An index one past the end is pulled back once. For 43 the last digit 3 becomes
			// "speedcam", and 43 / 10 - 1 = 3 is clamped to 2 ("police").
			if ( subTValue >= SHARE_TYPE[tValue].subType.length ){
				iSubType = subTValue - 1;
			
			}
			subType = SHARE_TYPE[tValue].subType[iSubType];
		}
		
		// Running the names back through initShareType recomputes typeValue, so 43 ends up stored
		// as 2 + 3 * 10 = 32.
		initShareType(type, subType);
	}
	
	
	public void initShareType(String aType, String aSubType){
		// Resets first, so a call on an existing instance with unmatched input reverts to
		// "general", "" and 0 instead of keeping the old values.
		type = SHARE_TYPE[0].name;
		subType = "";
		typeValue = 0;
		
		for ( int i = 0; i < SHARE_TYPE.length; i++ ){
			ShareTypeDesc t = SHARE_TYPE[i];
			if ( t.name.equals(aType) ){
				type = aType;
				// Subtype index j adds (j + 1) * 10. So "traffic" with no subtype gives 1,
				// "traffic"/"moderate" gives 11 and "speedcam"/"police" gives 2 + 3*10 = 32.
				typeValue = i;
				
				if ( t.subType != null && t.subType.length > 0 ){
					for ( int j = 0; j < t.subType.length; j++ ){
						// A subtype not listed for the matched type leaves subType empty while the
						// type still counts, so "traffic"/"unknown" gives 1.
						if ( t.subType[j].equals(aSubType) ){
							subType = aSubType;
							typeValue += (j + 1) * 10;
						}
					}
				}
				
				break;
			}
		}
	}
	
	public String getType(){
		return type;
	}
	
	public String getSubType(){
		return subType;
	}
	
	public int getTypeValue(){
		return typeValue;
	}
	
	/**
	 * Same state as initShareType leaves when no type matches.
	 */
	public void clean(){
		type = SHARE_TYPE[0].name;
		subType = "";
		typeValue = 0;
	}
	
}
