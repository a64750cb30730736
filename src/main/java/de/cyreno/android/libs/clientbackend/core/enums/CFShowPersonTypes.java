/*
 * Converts a show person's role between enum constants and lowercase hyphenated string keys, using
 * two static HashMaps filled once in the static block. A lookup by key falls back to Unknown, and
 * a lookup by type rejects Unknown. Both maps hold the same 36 pairs, so adding a role needs a new
 * constant plus one entry in each map, or the round trip breaks.
 */
package de.cyreno.android.libs.clientbackend.core.enums;

import java.util.HashMap;
import java.util.Map;

public enum CFShowPersonTypes {
	Unknown,
	Actor,
	ActorVoice,
	Anchor,
	Animator,
	Assistent,
	Camera,
	CameraAssistant,
	Casting,
	Choreography,
	Commentary,
	Conductor,
	Constructions,
	Costumes,
	Cut,
	Direction,
	DirectionAssistant,
	Distribution,
	Effects,
	Equipment,
	Function,
	Guest,
	Interpreter,
	MakeUp,
	Music,
	Narrator,
	Presentation,
	Producer,
	Production,
	Reporter,
	ScenesStunt,
	Script,
	Songs,
	Sound,
	Switcher,
	Synchronisation,
	TranslationSynchronous
	;

	/**
	 * Key-to-role map; lookups are case-sensitive, so "Actor" misses and yields Unknown.
	 */
	private static Map<String, CFShowPersonTypes> keyTypeMap;
	/**
	 * Reverse map; it has no entry for Unknown.
	 */
	private static Map<CFShowPersonTypes, String> typeKeyMap;


	/**
	 * Returns the role for a key, or Unknown for any key not in keyTypeMap, including null, since
	 * HashMap.get(null) returns null here. For example, "voice-actor" gives ActorVoice and
	 * "Voice-Actor" gives Unknown.
	 */
	public static CFShowPersonTypes getTypeForKey( String key )
	{
		CFShowPersonTypes value = CFShowPersonTypes.keyTypeMap.get( key );
		if( value == null )
			value = Unknown;
		return value;
	}

	/**
	 * Returns the key for a role; for example, CameraAssistant gives "assistant-cameraman".
	 * Unknown throws IllegalArgumentException, while a null type is not rejected and gets null
	 * from the map.
	 */
	public static String getKeyForType( CFShowPersonTypes type ) throws IllegalArgumentException
	{
		if( type == Unknown )
			throw new IllegalArgumentException( "type cannot be Unknown" );
		return CFShowPersonTypes.typeKeyMap.get( type );
	}


	/**
	 * Fills both maps when the enum class initializes, after all constants exist, so the static
	 * methods never see a null map.
	 */
	static
	{
		CFShowPersonTypes.keyTypeMap = new HashMap<String, CFShowPersonTypes>();

		keyTypeMap.put( "actor", Actor );
		keyTypeMap.put( "voice-actor", ActorVoice );
		keyTypeMap.put( "anchor", Anchor );
		keyTypeMap.put( "animator", Animator );
		keyTypeMap.put( "assistent", Assistent );
		keyTypeMap.put( "camera", Camera );
		keyTypeMap.put( "assistant-cameraman", CameraAssistant );
		keyTypeMap.put( "casting", Casting );
		keyTypeMap.put( "choreography", Choreography );
		keyTypeMap.put( "commentary", Commentary );
		keyTypeMap.put( "conductor", Conductor);
		keyTypeMap.put( "constructions", Constructions );
		keyTypeMap.put( "costumes", Costumes );
		keyTypeMap.put( "cut", Cut );
		keyTypeMap.put( "direction", Direction );
		keyTypeMap.put( "assistant-director", DirectionAssistant );
		keyTypeMap.put( "distribution", Distribution );
		keyTypeMap.put( "effects", Effects );
		keyTypeMap.put( "equipment", Equipment );
		keyTypeMap.put( "function", Function );
		keyTypeMap.put( "guest", Guest );
		keyTypeMap.put( "interpreter", Interpreter );
		keyTypeMap.put( "make-up", MakeUp );
		keyTypeMap.put( "music", Music );
		keyTypeMap.put( "narrator", Narrator );
		keyTypeMap.put( "presentation", Presentation );
		keyTypeMap.put( "producer", Producer );
		keyTypeMap.put( "production", Production );
		keyTypeMap.put( "reporter", Reporter );
		keyTypeMap.put( "stunt-scenes", ScenesStunt );
		keyTypeMap.put( "script", Script );
		keyTypeMap.put( "songs", Songs );
		keyTypeMap.put( "sound", Sound );
		keyTypeMap.put( "switcher", Switcher );
		keyTypeMap.put( "synchronisation", Synchronisation );
		keyTypeMap.put( "synchronous-translation", TranslationSynchronous );


		// Mirrors the entries above in reverse; any edit to one list must be repeated here.
		CFShowPersonTypes.typeKeyMap = new HashMap<CFShowPersonTypes, String>();

		typeKeyMap.put( Actor, "actor");
		typeKeyMap.put( ActorVoice, "voice-actor");
		typeKeyMap.put( Anchor, "anchor");
		typeKeyMap.put( Animator, "animator");
		typeKeyMap.put( Assistent, "assistent");
		typeKeyMap.put( Camera, "camera");
		typeKeyMap.put( CameraAssistant, "assistant-cameraman");
		typeKeyMap.put( Casting, "casting");
		typeKeyMap.put( Choreography, "choreography");
		typeKeyMap.put( Commentary, "commentary");
		typeKeyMap.put( Conductor, "conductor" );
		typeKeyMap.put( Constructions, "constructions");
		typeKeyMap.put( Costumes, "costumes");
		typeKeyMap.put( Cut, "cut");
		typeKeyMap.put( Direction, "direction");
		typeKeyMap.put( DirectionAssistant, "assistant-director");
		typeKeyMap.put( Distribution, "distribution");
		typeKeyMap.put( Effects, "effects");
		typeKeyMap.put( Equipment, "equipment");
		typeKeyMap.put( Function, "function");
		typeKeyMap.put( Guest, "guest");
		typeKeyMap.put( Interpreter, "interpreter");
		typeKeyMap.put( MakeUp, "make-up");
		typeKeyMap.put( Music, "music");
		typeKeyMap.put( Narrator, "narrator");
		typeKeyMap.put( Presentation, "presentation");
		typeKeyMap.put( Producer, "producer");
		typeKeyMap.put( Production, "production");
		typeKeyMap.put( Reporter, "reporter");
		typeKeyMap.put( ScenesStunt, "stunt-scenes");
		typeKeyMap.put( Script, "script");
		typeKeyMap.put( Songs, "songs");
		typeKeyMap.put( Sound, "sound");
		typeKeyMap.put( Switcher, "switcher");
		typeKeyMap.put( Synchronisation, "synchronisation");
		typeKeyMap.put( TranslationSynchronous, "synchronous-translation");
	}
}
