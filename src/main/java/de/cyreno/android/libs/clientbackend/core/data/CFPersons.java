/*
 * Holds a show's people in two groups: actors with a role and a name, and people who have only a
 * name, grouped by person type in a LinkedHashMap that keeps the order in which types were first
 * added. The Parcel constructor rebuilds an object by reading fields in exactly the order
 * writeToParcel writes them. The nested serializer and deserializer map the JSON "actor" key to
 * the actor list and every other key to a type through CFShowPersonTypes.
 */
package de.cyreno.android.libs.clientbackend.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.enums.CFShowPersonTypes;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializerProvider;

@SuppressWarnings("serial")
public class CFPersons implements Parcelable, Serializable {

	private List<CFShowPersonActor> actors;
	/**
	 * Each list holds only people of its key's type, and the deserializer adds them in the order
	 * their names appear in the JSON array.
	 */
	private LinkedHashMap<CFShowPersonTypes, ArrayList<CFShowPerson>> others;
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The layout is the actor list, then the group count, then each group's type name followed
		// by its person list.
		dest.writeTypedList(actors);
		int n = others.size();
		dest.writeInt(n);
		if (n > 0) {
			for (Entry<CFShowPersonTypes, ArrayList<CFShowPerson>> entry : others.entrySet()) {
				// A null key is written as the empty string, which valueOf rejects on reading, so
				// that group comes back under Unknown.
				dest.writeString(entry.getKey() == null ? "" : entry.getKey().name());
				dest.writeTypedList(entry.getValue());
			}
		}
	}
	
	public CFPersons() {
		actors = new ArrayList<CFShowPersonActor>();
		others = new LinkedHashMap<CFShowPersonTypes, ArrayList<CFShowPerson>>();
	}
	
	public CFPersons(Parcel in) {
		// this() creates the empty actor list and map that readTypedList and put fill below.
		this();
		in.readTypedList(actors, CFShowPersonActor.CREATOR);
		int n = in.readInt();
		if (n > 0) {
			for (int i = 0; i < n; i++) {
				CFShowPersonTypes type;
				// Any name that is not an enum constant becomes Unknown; if two groups both decode
				// to Unknown, put keeps only the later list.
				try {
					String valFromParcel = in.readString();
					type = CFShowPersonTypes.valueOf(valFromParcel);
				} catch (Exception e) {
					type = CFShowPersonTypes.Unknown;
				}
				ArrayList<CFShowPerson> groupsList = new ArrayList<CFShowPerson>();
				in.readTypedList(groupsList, CFShowPerson.CREATOR);
				others.put(type, groupsList);
			}
		}
	}
	
	public List<CFShowPersonActor> getActors() {
		return actors;
	}
	
	public void setActors(List<CFShowPersonActor> actors) {
		this.actors = actors;
	}
	
	public LinkedHashMap<CFShowPersonTypes, ArrayList<CFShowPerson>> getOthers() {
		return others;
	}
	
	public void setOthers(LinkedHashMap<CFShowPersonTypes, ArrayList<CFShowPerson>> others) {
		this.others = others;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CFPersons> CREATOR = new Creator<CFPersons>() {
		
		@Override
		public CFPersons createFromParcel(Parcel in) {
			return new CFPersons(in);
		}

		@Override
		public CFPersons[] newArray(int size) {
			return new CFPersons[size];
		}
	};

	
	/**
	 * Person types are not written for the grouped people, because each group's key already
	 * implies the type.
	 */
	public static class CFPersonsSerializer extends JsonSerializer<CFPersons> {

		@Override
		public void serialize(CFPersons cfPersons, JsonGenerator jsonGenerator,
				SerializerProvider serializerProvider) throws IOException {
			jsonGenerator.writeStartObject();
			
			if (cfPersons.getActors().size() > 0) {
				jsonGenerator.writeArrayFieldStart("actor");
				
				for (CFShowPersonActor actor : cfPersons.getActors()) {
					jsonGenerator.writeStartObject();
					jsonGenerator.writeStringField("role", actor.getRole());
					jsonGenerator.writeStringField("name", actor.getName());
					jsonGenerator.writeEndObject();
				}
				
				jsonGenerator.writeEndArray();
			}
			
			for (Entry<CFShowPersonTypes, ArrayList<CFShowPerson>> entry : cfPersons.getOthers().entrySet()) {
				CFShowPersonTypes type = entry.getKey();
				List<CFShowPerson> persons = entry.getValue();

				if (persons.size() > 0) {
					try {
						// getKeyForType runs before the array is started, so a type it rejects
						// drops only that group and the object stays well formed.
						String key = CFShowPersonTypes.getKeyForType(type);
						jsonGenerator.writeArrayFieldStart(key);
						for (CFShowPerson person : persons) {
							jsonGenerator.writeString(person.getName());
						}
						jsonGenerator.writeEndArray();
					} catch(IllegalArgumentException e) {
						//couldn't get key for type, do nothing
					}
				}
			}
			jsonGenerator.writeEndObject();
		}
	}
	
	public static class CFPersonsDeserializer extends JsonDeserializer<CFPersons> {

		@Override
		public CFPersons deserialize(JsonParser jp,
				DeserializationContext ctxt) throws IOException {
			// The whole object is read into a tree first, so its fields can be visited in any
			// order.
			ObjectMapper mapper = JSONUtils.getMapper();
			CFPersons persons = new CFPersons();
			
			JsonNode rootNode = mapper.readTree(jp);
			
			Iterator<Entry<String,JsonNode>> fields = rootNode.getFields();
			while (fields.hasNext()) {
				Entry<String,JsonNode> entry = fields.next();
				
				if (entry.getKey().equals("actor")) {
					for (JsonNode actorNode : entry.getValue()) {
						CFShowPersonActor aActor = new CFShowPersonActor();
						// A missing role or name is left unset instead of being read as null text.
						if (actorNode.get("role") != null) aActor.setRole(actorNode.get("role").asText());
						if (actorNode.get("name") != null) aActor.setName(actorNode.get("name").asText());
						persons.getActors().add(aActor);
					}
				} else {
					CFShowPersonTypes personType = CFShowPersonTypes.getTypeForKey(entry.getKey());
					
					// Keys that resolve to Unknown are skipped with all their names.
					if (personType != CFShowPersonTypes.Unknown) {
						Iterator<JsonNode> personIt = entry.getValue().getElements();
						while (personIt.hasNext()) {
							JsonNode personNode = personIt.next();
							
							CFShowPerson aPerson = new CFShowPerson();
							aPerson.setPerson_type(personType);
							
							// Names are trimmed, so " Ann " becomes "Ann".
							if (personNode != null) aPerson.setName(personNode.asText().trim());
							
							// The first person of a type creates that type's list and later ones
							// append to it, so two keys that resolve to the same type merge into
							// one list.
							if (persons.getOthers().containsKey(personType)) persons.getOthers().get(personType).add(aPerson);
							else {
								ArrayList<CFShowPerson> groupList = new ArrayList<CFShowPerson>();
								groupList.add(aPerson);
								persons.getOthers().put(personType, groupList);
							}
						}
					}
				}
			}
			
			return persons;
		}
	}
}
