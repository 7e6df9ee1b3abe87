// Stand-in for the app's web service (which cannot be had here): the endpoints and their in-memory
// state, loaded from the JSON seed. Dates in the seed written "today", "today+N" or "today-N" become
// MM/dd/yyyy dates at load time. Keys starting with "_" are the server's own and are never sent.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class Service {
	private static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
	private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("H:mm", Locale.US);
	private static final DateTimeFormatter INBOX_TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US);
	private static final DateTimeFormatter SENT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	private static final Pattern TODAY = Pattern.compile("today([+-]\\d+)?");

	private interface Handler {
		Resp run(Req r) throws Exception;
	}

	private final Map<String, Handler> gets = new HashMap<>();
	private final Map<String, Handler> posts = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final JsonObject db;
	private final JsonObject agency;
	private int lastId = 10000;

	Service(String seedPath) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(seedPath), StandardCharsets.UTF_8)) {
			db = resolveDates(new JsonParser().parse(in)).getAsJsonObject();
		}
		agency = db.getAsJsonObject("agency");
		routes();
		// Posted visits seeded as signed get generated signature images, as if uploaded.
		for (JsonObject pv : all("postedVisits"))
			if (pv.has("_signed")) for (String type : new String[]{"1", "2"})
				files.put("signature/" + type + "/" + str(pv, "visitPlanId"), StubServer.placeholderImage("signature/" + type + "/" + str(pv, "visitPlanId")));
	}

	synchronized Resp call(Req r) throws Exception {
		Handler h = ("POST".equals(r.method) ? posts : "GET".equals(r.method) ? gets : new HashMap<String, Handler>()).get(r.name());
		if (h == null) throw new Fail(404, "Error: No endpoint " + r.method + " " + r.name());
		return h.run(r);
	}

	private void routes() {
		// Login, EULA, licences, profile photo
		posts.put("ValidateUser", this::validateUser);
		posts.put("UpdateMobileEula", this::acceptEula);
		gets.put("GetEulaAndroid", r -> {
			tokenUser(r);
			return Resp.html(str(agency, "eula"));
		});
		gets.put("GetAndroidVersion", r -> result(r, new JsonPrimitive(str(agency, "androidVersion"))));
		gets.put("GetDisciplineLicenses", this::licences);
		gets.put("GetMessageUser", this::messageUsers);
		posts.put("UploadUserProfilePicture", r -> userPhoto(r, r.query("userId"), "fileStream"));
		posts.put("UserProfilePic", r -> userPhoto(r, stripExt(r.query("fileName")), "image"));
		gets.put("GetUserProfilePic", r -> {
			user(r, r.seg(1));
			return picture("user/" + need(one("users", "userId", stripExt(r.seg(2))), "userId"));
		});
		// Patients, pathways, eligibility
		gets.put("GetAllPatientByUserId", this::patients);
		gets.put("GetImage", r -> {
			user(r, r.seg(1));
			String id = stripExt(r.seg(2));
			if (patient(id) == null && !files.containsKey("patient/" + id)) throw new Fail(404, "Error: No such patient");
			return picture("patient/" + id);
		});
		posts.put("UploadPatientProfilePicture", r -> {
			agency(r.query("agencyId"));
			if (patient(r.query("patientId")) == null) return says("Error: Unknown patient");
			files.put("patient/" + r.query("patientId"), upload(r, "fileStream"));
			return says("success");
		});
		posts.put("FileUploadAndroid", r -> {
			agency(r.query("agencyId"));
			files.put("patient/" + stripExt(r.query("fileName")), upload(r, "image"));
			return says("success");
		});
		gets.put("GetPathwayQuestionsByVisitPlanId", this::questions);
		gets.put("GetPathwayResponseByQuestionId", r -> {
			user(r, r.seg(1));
			return result(r, outAll(where("pathwayResponses", "visitPathwayQId", r.seg(2))));
		});
		posts.put("SavePathwayResponse", this::savePathwayResponse);
		gets.put("GetEligibilityDataForOutPatient", r -> {
			user(r, r.seg(1)); // {agency}/{last}/{first}/t/{hicn}/{dob}/{gender}/{start}/{end}
			JsonObject found = null;
			for (JsonObject e : all("eligibility"))
				if (str(e, "lastName").equalsIgnoreCase(r.seg(2)) && str(e, "firstName").equalsIgnoreCase(r.seg(3))
						&& str(e, "hicn").equalsIgnoreCase(r.seg(5)) && date(str(e, "birthDate")).equals(date(r.seg(6)))
						&& str(e, "gender").equals(r.seg(7))) found = e;
			return eligibility(r, found, date(r.seg(8)), date(r.seg(9)));
		});
		gets.put("GetEligibilityData", r -> {
			user(r, r.seg(1)); // {agency}/{clientId}/{caseId}/{patientId}/{start}/{end}
			JsonObject found = null;
			for (JsonObject e : where("eligibility", "clientId", r.seg(2), "caseId", r.seg(3), "patientId", r.seg(4))) found = e;
			return eligibility(r, found, date(r.seg(5)), date(r.seg(6)));
		});
		// Messages
		gets.put("GetAllMobleUserInboxMessagesByUserId", r -> messages(r, true));
		gets.put("GetAllMobleUserSentMessagesByUserId", r -> messages(r, false));
		posts.put("SendMessage", this::sendMessage);
		posts.put("UpdateMessageStatus", this::openMessage);
		// Visits
		gets.put("GetAllVisitDateByUserId", r -> {
			user(r, r.seg(1));
			JsonArray visits = new JsonArray();
			for (JsonObject v : where("visits", "userId", r.seg(2))) visits.add(withPatient(out(v), patient(str(v, "patientId"))));
			return result(r, visits.size() == 0 ? JsonNull.INSTANCE : visits);
		});
		gets.put("GetAllBereavementsByDisciplineId", r -> {
			user(r, r.seg(1));
			JsonArray list = outAll(where("bereavements", "disciplineId", r.seg(2)));
			return result(r, list.size() == 0 ? JsonNull.INSTANCE : list);
		});
		gets.put("CheckVisitConflicts", this::conflicts);
		posts.put("SavePostVisit", this::postVisit);
		posts.put("SaveVisitSignature", this::saveSignature);
		gets.put("GetAllPostedVisitByUserIdAndPatientId", r -> {
			user(r, r.seg(1));
			JsonArray list = new JsonArray();
			for (JsonObject pv : where("postedVisits", "userId", r.seg(2), "patientId", r.seg(3)))
				list.add(withPatient(out(pv), patient(r.seg(3))));
			return result(r, list);
		});
		gets.put("GetPatientSig", r -> signature(r, "2"));
		gets.put("GetCareStaffSig", r -> signature(r, "1"));
		posts.put("PostMissedVisit", this::postMissedVisit);
		posts.put("UpdateMissedPostVisit", r -> {
			JsonObject b = body(r);
			agency(str(b, "agencyId"));
			JsonObject v = one("visits", "visitPlanId", str(b, "visitPlanId"));
			if (v == null) return says("Error: Unknown visit plan");
			v.addProperty("isMissedVisit", nz(str(b, "isMissedVisit")));
			v.addProperty("commNotesId", nz(str(b, "comNoteID")));
			return says("success");
		});
		posts.put("UpdateComNoteMissedVist", r -> {
			JsonObject b = body(r);
			agency(str(b, "agencyId"));
			JsonObject n = one("commNotes", "comNoteId", str(b, "comNoteId"));
			if (n == null) return says("Error: Unknown comm note");
			n.addProperty("comments", nz(str(b, "comments")));
			return says("success");
		});
		gets.put("GetDaysSameWeek", r -> {
			tokenUser(r);
			JsonArray days = new JsonArray();
			LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
			for (int i = 0; i < 7; i++) days.add(monday.plusDays(i).format(MDY));
			return result(r, days);
		});
		// Visit notes, comm notes, physician orders
		gets.put("GetVisitNotes", this::visitNotes);
		gets.put("GetPatientVisitNoteList", this::patientVisitNotes);
		gets.put("GetNoteTypes", r -> {
			user(r, r.seg(1));
			JsonObject u = one("users", "userId", r.seg(2));
			JsonArray types = new JsonArray();
			for (JsonObject t : all("noteTypes"))
				if (u != null && (t.get("_disciplines") == null || has(t.getAsJsonArray("_disciplines"), str(u, "disciplineId"))))
					types.add(pick(t, "noteTemplateId", "noteLabel", "pageNo"));
			return result(r, types);
		});
		gets.put("GetNoteTemplatesAll", r -> {
			user(r, r.seg(1));
			return result(r, outAll(where("noteTypes", "noteTemplateId", r.seg(2), "pageNo", r.seg(3))));
		});
		posts.put("InsertNoteField", this::insertNoteFields);
		posts.put("CreateNewVisitNote", this::createVisitNote);
		posts.put("ChangeVisitNote", this::changeVisitNote);
		posts.put("ValidateVisitNote", this::validateVisitNote);
		posts.put("SignVisitNote", this::signVisitNote);
		posts.put("UnSignVisitNote", this::unsignVisitNote);
		gets.put("GetCommNotesByPatientIdAndUserId", r -> {
			user(r, r.seg(1));
			JsonArray list = new JsonArray();
			for (JsonObject n : where("commNotes", "patientId", r.seg(2), "createUserId", r.seg(3))) list.add(commNoteOut(n));
			return result(r, list);
		});
		posts.put("CreateCommNote", r -> {
			direct(r);
			return createCommNote(body(r), false);
		});
		posts.put("CreateCommNoteForMissedVisit", r -> createCommNote(body(r), true));
		gets.put("GetPhysicianByIntakeId", r -> {
			user(r, r.seg(1));
			JsonObject p = patientByIntake(r.seg(2), r.seg(3));
			JsonObject doc = p == null ? null : one("physicians", "physicianId", str(p, "_physicianId"));
			JsonArray list = new JsonArray();
			if (doc != null) list.add(out(doc));
			return result(r, list);
		});
		posts.put("CreatePhysicianOrder", this::createPhysicianOrder);
		gets.put("GetPhysicianOrderByPatientIdAndUserId", r -> {
			user(r, r.seg(1));
			JsonArray list = new JsonArray();
			for (JsonObject o : where("physicianOrders", "patientId", r.seg(2), "createUser", r.seg(3))) list.add(orderOut(o));
			return result(r, list);
		});
		gets.put("GetPOCMedicationsByOrderId", r -> {
			user(r, r.seg(1));
			JsonObject o = one("physicianOrders", "orderId", r.seg(2));
			return result(r, o == null ? JsonNull.INSTANCE : o.has("_medications") ? o.get("_medications") : new JsonArray());
		});
		// Documents and wound images
		gets.put("GetAllDocumentsByPatientId", r -> {
			String agencyId = r.seg.size() > 1 ? r.seg(1) : r.query("agencyId");
			user(r, agencyId);
			JsonArray list = new JsonArray();
			for (JsonObject d : where("documents", "patientId", r.seg.size() > 2 ? r.seg(2) : r.query("patientId")))
				list.add(pick(d, "fileName", "createDate"));
			return result(r, list);
		});
		gets.put("GetPatientDocumentFile", r -> {
			user(r, r.seg(1));
			need(one("documents", "patientId", r.seg(2), "fileName", r.seg(3)), "fileName");
			return picture("document/" + r.seg(2) + "/" + r.seg(3));
		});
		posts.put("SaveDocument", r -> refusedAs(r, this::saveDocument, "-1"));
		gets.put("GetWoundNotesByUserIdAndPatientId", r -> {
			user(r, r.seg(1));
			JsonArray list = new JsonArray();
			for (JsonObject w : where("woundNotes", "userId", r.seg(2), "patientId", r.seg(3))) list.add(pick(w, "visitDate", "woundNoteId"));
			return result(r, list);
		});
		gets.put("GetWoundImagesByWoundNoteId", r -> {
			tokenUser(r);
			JsonObject w = one("woundNotes", "woundNoteId", r.seg(1));
			JsonArray list = new JsonArray();
			if (w != null) for (JsonElement f : w.getAsJsonArray("files")) list.add(field("filename", f.getAsString()));
			return result(r, w == null ? JsonNull.INSTANCE : list);
		});
		gets.put("GetWoundImageByFilename", r -> {
			user(r, r.seg(1));
			for (JsonObject w : all("woundNotes"))
				if (has(w.getAsJsonArray("files"), r.seg(2))) return picture("wound/" + r.seg(2));
			throw new Fail(404, "Error: No such wound image");
		});
		posts.put("TakeWoundPictureAndroid", r -> refusedAs(r, this::saveWoundPicture, "Error"));
	}

	// ---- Login area

	private Resp validateUser(Req r) {
		JsonObject b = body(r);
		JsonObject u = one("users", "userId", nz(str(b, "userId")).trim());
		JsonObject reply;
		if (!str(agency, "agencyId").equalsIgnoreCase(nz(str(b, "agencyId")).trim())) {
			reply = field("errorMessage", "Error: Invalid AgencyId");
		} else if (u == null || !str(u, "password").equals(str(b, "password"))) {
			reply = field("errorMessage", "Error: Invalid Username/Password");
		} else {
			reply = out(u);
			reply.remove("password");
			reply.remove("pin");
			reply.addProperty("errorMessage", "Success");
			reply.addProperty("name", name(u));
			for (String k : new String[]{"agencyId", "agency", "agencyDirectAccess", "playstoreURL", "webserviceStatus"})
				reply.addProperty(k, str(agency, k));
			reply.addProperty("androidVersion", agency.get("androidVersion").getAsInt());
			reply.addProperty("iphonedVersion", agency.get("iphonedVersion").getAsInt());
		}
		reply.addProperty("transferred", str(agency, "transferred"));
		return Resp.json(reply.toString());
	}

	private Resp acceptEula(Req r) {
		JsonObject u = tokenUser(r);
		JsonObject b = body(r);
		agency(str(b, "agencyId"));
		if (!str(u, "userId").equals(str(b, "userId"))) return says("Error: The user does not match the token");
		u.addProperty("mobileEula", "true");
		return says("success");
	}

	private Resp licences(Req r) {
		user(r, r.seg(1));
		JsonArray list = new JsonArray();
		for (JsonObject l : where("licences", "userId", r.seg(2))) {
			JsonObject o = pick(l, "id", "description", "expirationDate");
			o.addProperty("status", date(str(l, "expirationDate")).isBefore(LocalDate.now()) ? "Expired" : "Active");
			list.add(o);
		}
		return result(r, list);
	}

	private Resp messageUsers(Req r) {
		user(r, r.seg(1));
		JsonArray list = new JsonArray();
		for (JsonObject u : all("users"))
			if (!str(u, "userId").equals(r.seg(2))) {
				JsonObject o = pick(u, "userId", "firstname", "lastname", "middlename", "disciplineId");
				o.addProperty("name", name(u));
				o.addProperty("agencyId", str(agency, "agencyId"));
				list.add(o);
			}
		return result(r, list);
	}

	private Resp userPhoto(Req r, String userId, String part) {
		agency(r.query("agencyId"));
		if (one("users", "userId", userId) == null) return says("Error: Unknown user");
		files.put("user/" + userId, upload(r, part));
		return says("success");
	}

	// ---- Patients, pathways, eligibility

	private Resp patients(Req r) {
		user(r, r.seg(1));
		JsonArray list = new JsonArray();
		for (JsonObject p : all("patients"))
			if (has(p.getAsJsonArray("_users"), r.seg(2))) {
				JsonObject o = out(p);
				o.addProperty("physician", physicianName(str(p, "_physicianId")));
				o.addProperty("physicianContactNumber", nz(str(one("physicians", "physicianId", str(p, "_physicianId")), "phone")));
				list.add(o);
			}
		return result(r, list);
	}

	private Resp questions(Req r) {
		user(r, r.seg(1));
		JsonObject visit = one("visits", "visitPlanId", r.seg(2));
		JsonArray list = new JsonArray();
		if (visit != null)
			for (JsonObject q : where("pathwayQuestions", "visitPlanId", r.seg(2))) {
				JsonObject o = out(q);
				o.addProperty("visitId", nz(str(visit, "visitId")));
				list.add(o);
			}
		return result(r, list);
	}

	private Resp savePathwayResponse(Req r) {
		JsonObject b = body(r);
		agency(str(b, "agencyId"));
		JsonObject q = one("pathwayQuestions", "visitPathwayQId", str(b, "visitPathwayQId"));
		if (q == null) return says("Error: Unknown question");
		if (one("users", "userId", str(b, "createUserId")) == null) return says("Error: Unknown user");
		if (nz(str(b, "response")).trim().isEmpty()) return says("Error: The response is empty");
		JsonObject x = one("pathwayResponses", "visitPathwayQId", str(q, "visitPathwayQId"));
		if (x == null) {
			x = field("visitPathRId", newId());
			x.addProperty("visitPathwayQId", str(q, "visitPathwayQId"));
			x.addProperty("question", str(q, "instructions"));
			x.addProperty("createDate", now());
			x.addProperty("createUserId", str(b, "createUserId"));
			list("pathwayResponses").add(x);
		}
		x.addProperty("response", str(b, "response"));
		x.addProperty("lastUpdateDate", now());
		x.addProperty("lastUpdateUserId", str(b, "createUserId"));
		x.addProperty("lastUpdateAppName", nz(str(b, "createAppName")));
		return says("success");
	}

	/** The result is JSON text inside a JSON string: {"parsedeligibilitylist":[{"eliglabel","eligvalue"}]}. */
	private Resp eligibility(Req r, JsonObject e, LocalDate from, LocalDate to) {
		JsonArray rows = new JsonArray();
		if (e == null) {
			rows.add(row("H:Eligibility", "Not found"));
			rows.add(row("Details", "<p>No subscriber matches the name, HICN, birth date and gender given.</p>"));
			rows.add(row("Note", "Check the patient's details and try again."));
		} else {
			LocalDate start = date(str(e, "coverageStart")), end = date(str(e, "coverageEnd"));
			String status = !from.isAfter(end) && !to.isBefore(start) ? "Active Coverage" : "Inactive";
			rows.add(row("H:Payer", str(e, "payer")));
			rows.add(row("H:Provider", str(e, "provider")));
			rows.add(row("H:Insured or Subscriber", (str(e, "lastName") + ", " + str(e, "firstName")).toUpperCase(Locale.US)));
			rows.add(row("H:HICN", str(e, "hicn")));
			rows.add(row("H:Address", str(e, "address")));
			rows.add(row("H:Birthday", str(e, "birthDate")));
			rows.add(row("H:Gender", "1".equals(str(e, "gender")) ? "Male" : "Female"));
			rows.add(row("H:Eligibility", status));
			rows.add(row("Details", "<table class='grid'><tr><th>Benefit</th><th>Coverage</th><th>Status</th></tr><tr><td>"
					+ str(e, "payer") + "</td><td>" + str(e, "coverageStart") + " - " + str(e, "coverageEnd") + "</td><td>"
					+ status + "</td></tr></table><p>Requested period: " + from.format(MDY) + " - " + to.format(MDY) + "</p>"));
			rows.add(row("Note", str(e, "note")));
		}
		return result(r, new JsonPrimitive(field("parsedeligibilitylist", rows).toString()));
	}

	// ---- Messages

	private Resp messages(Req r, boolean inbox) {
		user(r, r.seg(1));
		String me = r.seg(2);
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject m : all("messages"))
			if (inbox ? has(m.getAsJsonArray("to"), me) : me.equals(str(m, "fromUserId"))) mine.add(m);
		mine.sort(Comparator.comparing(this::sent).reversed());
		JsonArray list = new JsonArray();
		for (JsonObject m : mine) {
			JsonObject o = pick(m, "msgId", "subject", "messageText", "fromUserId");
			o.addProperty("agencyId", str(agency, "agencyId"));
			o.addProperty("fromUser", name(one("users", "userId", str(m, "fromUserId"))));
			if (inbox) {
				String opened = str(m.getAsJsonObject("opened"), me);
				o.addProperty("userId", me);
				o.addProperty("openedDate", nz(opened));
				o.addProperty("isOpened", opened == null ? "0" : "1");
				o.addProperty("sendDate", sent(m).format(INBOX_TIME));
			} else {
				List<String> names = new ArrayList<>();
				for (JsonElement to : m.getAsJsonArray("to")) names.add(name(one("users", "userId", to.getAsString())));
				o.addProperty("userId", me);
				o.addProperty("toUser", String.join(", ", names));
				o.addProperty("sendDate", sent(m).format(SENT_TIME));
			}
			list.add(o);
		}
		return result(r, list);
	}

	private Resp sendMessage(Req r) {
		direct(r);
		JsonObject b = body(r);
		agency(str(b, "agencyId"));
		if (one("users", "userId", str(b, "userId")) == null) return says("Error: Unknown sender");
		JsonArray to = new JsonArray();
		for (String id : nz(str(b, "receiver")).split(",")) {
			if (id.trim().isEmpty()) continue;
			if (one("users", "userId", id.trim()) == null) return says("Error: Unknown recipient " + id.trim());
			if (!has(to, id.trim())) to.add(id.trim());
		}
		if (to.size() == 0) return says("Error: No recipient");
		JsonObject m = field("msgId", newId());
		m.addProperty("fromUserId", str(b, "userId"));
		m.add("to", to);
		m.addProperty("subject", nz(str(b, "subject")));
		m.addProperty("messageText", nz(str(b, "message")));
		m.addProperty("sentDate", LocalDate.now().format(MDY));
		m.addProperty("sentTime", LocalTime.now().withNano(0).toString());
		m.add("opened", new JsonObject());
		list("messages").add(m);
		return says("success");
	}

	private Resp openMessage(Req r) {
		JsonObject u = tokenUser(r);
		JsonObject b = body(r);
		agency(str(b, "agencyId"));
		JsonObject m = one("messages", "msgId", str(b, "messageId"));
		if (m == null) return says("Error: Unknown message");
		String me = str(u, "userId");
		if (has(m.getAsJsonArray("to"), me) && !m.getAsJsonObject("opened").has(me))
			m.getAsJsonObject("opened").addProperty(me, LocalDateTime.now().format(INBOX_TIME));
		return says("success");
	}

	private LocalDateTime sent(JsonObject m) {
		return date(str(m, "sentDate")).atTime(LocalTime.parse(str(m, "sentTime")));
	}

	// ---- Visits

	/** Posted visits of the discipline on that date whose times overlap the ones given. */
	private Resp conflicts(Req r) {
		user(r, r.seg(1)); // {agency}/{MM_dd_yyyy}/{disciplineId}/{HH_mm in}/{HH_mm out}
		LocalDate day = date(r.seg(2));
		LocalTime in = time(r.seg(4)), out = time(r.seg(5));
		JsonArray list = new JsonArray();
		for (JsonObject pv : where("postedVisits", "payrollId", r.seg(3)))
			if (date(str(pv, "actualVisitDate")).equals(day) && in.isBefore(time(str(pv, "endTime"))) && time(str(pv, "startTime")).isBefore(out)) {
				JsonObject p = patient(str(pv, "patientId"));
				JsonObject c = field("patient", str(p, "lname") + ", " + str(p, "fname"));
				c.addProperty("visitDate", str(pv, "actualVisitDate"));
				c.addProperty("visitTime", str(pv, "startTime") + " - " + str(pv, "endTime"));
				c.addProperty("visitDesc", str(one("visits", "visitPlanId", str(pv, "visitPlanId")), "visitTypeDesc"));
				list.add(c);
			}
		return result(r, list);
	}

	/** Answers plain text: the visit id, "0" when already posted, "-1" when refused. */
	private Resp postVisit(Req r) {
		direct(r);
		JsonObject b = body(r);
		JsonObject v = one("visits", "visitPlanId", str(b, "visitPlanId"));
		if (v == null || !str(agency, "agencyId").equals(str(b, "agencyId")) || !str(v, "patientId").equals(str(b, "patientId"))
				|| !str(v, "userId").equals(str(b, "createUserId")) || "1".equals(str(v, "isMissedVisit"))) return Resp.text(200, "-1");
		if (one("postedVisits", "visitPlanId", str(v, "visitPlanId")) != null) return Resp.text(200, "0");
		try {
			if (!time(str(b, "timeIn")).isBefore(time(str(b, "timeOut")))) return Resp.text(200, "-1");
		} catch (RuntimeException e) {
			return Resp.text(200, "-1");
		}
		String visitId = nz(str(b, "visitId")).isEmpty() ? newId() : str(b, "visitId");
		JsonObject pv = pick(b, "visitPlanId", "patientId", "postedBy", "postedDate", "latitude", "longitude");
		pv.addProperty("visitId", visitId);
		pv.addProperty("userId", str(b, "createUserId"));
		pv.addProperty("actualVisitDate", str(b.has("actualVisitDate") ? b : v, "actualVisitDate"));
		pv.addProperty("startTime", str(b, "timeIn"));
		pv.addProperty("endTime", str(b, "timeOut"));
		pv.addProperty("payrollId", nz(str(b, "careGiverPayrollId")));
		if ("1".equals(str(b, "hasVitalSigns")))
			pv.add("_vitals", pick(b, "systole", "diastole", "temperature", "respiratoryRate", "heartRate", "o2Sat", "fbs", "rbs", "weight", "pulseRate"));
		list("postedVisits").add(pv);
		v.addProperty("visitId", visitId);
		return Resp.text(200, visitId);
	}

	/** Multipart "image"; type 1 is the care staff's signature, 2 the patient's. */
	private Resp saveSignature(Req r) {
		agency(r.query("AgencyID"));
		String visitId = r.query.get("visitId");
		JsonObject pv = visitId != null ? one("postedVisits", "visitId", visitId) : one("postedVisits", "visitPlanId", r.query("visitPlanId"));
		if (pv == null) return says("Error: The visit is not posted");
		String type = r.query("type");
		if (!"1".equals(type) && !"2".equals(type)) return says("Error: Unknown signature type");
		files.put("signature/" + type + "/" + str(pv, "visitPlanId"), upload(r, "image"));
		return says("Success");
	}

	private Resp signature(Req r, String type) {
		user(r, r.seg(1));
		byte[] sign = files.get("signature/" + type + "/" + r.seg(2));
		if (sign == null) throw new Fail(404, "Error: No signature");
		return Resp.image(sign);
	}

	private Resp postMissedVisit(Req r) {
		direct(r);
		JsonObject b = body(r);
		agency(str(b, "agencyId"));
		JsonObject v = one("visits", "visitPlanId", str(b, "visitPlanId"));
		if (v == null || (b.has("patientId") && !str(v, "patientId").equals(str(b, "patientId")))) return says("Error: Unknown visit plan");
		if (one("postedVisits", "visitPlanId", str(v, "visitPlanId")) != null) return says("Error: The visit is already posted");
		if ("1".equals(str(v, "isMissedVisit"))) return says("Error: The visit is already posted as missed");
		if (nz(str(b, "reason")).trim().isEmpty()) return says("Error: A reason is required");
		v.addProperty("isMissedVisit", "1");
		v.add("_missed", pick(b, "reason", "createUserId", "latitude", "longitude", "actualVisitDate"));
		return says("success");
	}

	// ---- Visit notes

	/** A visit's notes by one author; a single blank record (noteId "") when there is none. */
	private Resp visitNotes(Req r) {
		user(r, r.seg(1)); // {agency}/{userId}/{visitPlanId}/{patientId}
		JsonArray list = new JsonArray();
		for (JsonObject n : where("visitNotes", "createdBy", r.seg(2), "visitPlanId", r.seg(3), "patientId", r.seg(4))) {
			JsonObject t = template(str(n, "noteTemplateId"));
			JsonObject o = pick(n, "visitNoteId", "noteId", "noteStatus", "signDate", "signedBy");
			o.addProperty("noteLabel", str(t, "noteLabel"));
			o.addProperty("htmlContent", NoteHtml.render(str(t, "htmlContent"), n.getAsJsonObject("_fields")));
			list.add(o);
		}
		if (list.size() == 0) {
			JsonObject blank = new JsonObject();
			for (String k : new String[]{"visitNoteId", "noteId", "noteLabel", "noteStatus", "htmlContent", "signDate", "signedBy"})
				blank.addProperty(k, "");
			list.add(blank);
		}
		return result(r, list);
	}

	/** The episode's notes, newest visit first, plus a "0" row for each of the user's visits without one. */
	private Resp patientVisitNotes(Req r) {
		user(r, r.seg(1)); // {agency}/{episodeId}/{patientId}/{userId}
		JsonObject p = patient(r.seg(3));
		List<JsonObject> visits = new ArrayList<>();
		if (p != null && str(p, "episodeId").equals(r.seg(2))) visits.addAll(where("visits", "patientId", r.seg(3)));
		visits.sort(Comparator.comparing((JsonObject v) -> date(str(v, "actualVisitDate"))).reversed());
		JsonArray list = new JsonArray();
		for (JsonObject v : visits) {
			List<JsonObject> notes = where("visitNotes", "visitPlanId", str(v, "visitPlanId"));
			for (JsonObject n : notes) {
				JsonObject o = pick(n, "visitNoteId", "noteId", "visitPlanId", "signedBy", "signDate");
				o.addProperty("noteLabel", str(template(str(n, "noteTemplateId")), "noteLabel"));
				o.addProperty("visitPlanDate", str(v, "actualVisitDate"));
				o.addProperty("createdBy", str(n, "createdBy"));
				list.add(o);
			}
			if (notes.isEmpty() && str(v, "userId").equals(r.seg(4))) {
				JsonObject o = pick(v, "visitPlanId");
				o.addProperty("visitNoteId", "0");
				o.addProperty("noteId", "0");
				o.addProperty("noteLabel", "");
				o.addProperty("visitPlanDate", str(v, "actualVisitDate"));
				o.addProperty("createdBy", r.seg(4));
				o.addProperty("signedBy", "null");
				o.addProperty("signDate", "");
				list.add(o);
			}
		}
		return result(r, list);
	}

	/** Body: a JSON array of {noteId, userId, agencyId, fieldName, fieldValue, status}; all or nothing. */
	private Resp insertNoteFields(Req r) {
		direct(r);
		if (!r.json().isJsonArray()) throw new Fail(400, "Error: Body is not a JSON array");
		JsonArray fields = r.json().getAsJsonArray();
		for (JsonElement e : fields) {
			JsonObject f = e.getAsJsonObject();
			agency(str(f, "agencyId"));
			String refused = editRefused(one("visitNotes", "noteId", str(f, "noteId")), str(f, "userId"));
			if (refused != null) return says(refused);
		}
		for (JsonElement e : fields) {
			JsonObject f = e.getAsJsonObject();
			JsonObject n = one("visitNotes", "noteId", str(f, "noteId"));
			n.getAsJsonObject("_fields").addProperty(str(f, "fieldName"), nz(str(f, "fieldValue")));
			if ("In Progress".equals(str(f, "status"))) n.addProperty("noteStatus", "In Progress");
		}
		return says("success");
	}

	private Resp createVisitNote(Req r) {
		direct(r);
		JsonObject b = body(r);
		agency(str(b, "agencyId"));
		JsonObject v = one("visits", "visitPlanId", str(b, "visitPlanId"));
		if (v == null) return says("Error: Unknown visit plan");
		if (template(str(b, "noteTemplateId")) == null) return says("Error: Unknown note type");
		if (!str(v, "userId").equals(str(b, "userId"))) return says("Error: The visit belongs to another user");
		if (one("visitNotes", "visitPlanId", str(v, "visitPlanId"), "createdBy", str(b, "userId")) != null)
			return says("Error: The visit already has a note");
		JsonObject n = field("visitNoteId", newId());
		n.addProperty("noteId", newId());
		n.addProperty("visitPlanId", str(v, "visitPlanId"));
		n.addProperty("patientId", str(v, "patientId"));
		n.addProperty("noteTemplateId", str(b, "noteTemplateId"));
		n.addProperty("createdBy", str(b, "userId"));
		n.addProperty("noteStatus", "In Progress");
		n.addProperty("signedBy", "null");
		n.addProperty("signDate", "");
		n.add("_fields", new JsonObject());
		list("visitNotes").add(n);
		return says("success");
	}

	/** Puts the note on another template; its answers start again. */
	private Resp changeVisitNote(Req r) {
		direct(r);
		JsonObject b = body(r);
		agency(str(b, "agencyId"));
		JsonObject n = one("visitNotes", "visitNoteId", str(b, "visitNoteId"), "noteId", str(b, "noteId"));
		String refused = editRefused(n, str(b, "userId"));
		if (refused != null) return says(refused);
		if (template(str(b, "noteTemplateId")) == null) return says("Error: Unknown note type");
		n.addProperty("noteTemplateId", str(b, "noteTemplateId"));
		n.add("_fields", new JsonObject());
		n.addProperty("noteStatus", "In Progress");
		return says("success");
	}

	private Resp validateVisitNote(Req r) {
		JsonObject u = tokenUser(r);
		JsonObject b = body(r);
		agency(str(b, "agencyId"));
		JsonObject n = one("visitNotes", "visitNoteId", str(b, "visitNoteId"));
		String refused = editRefused(n, str(u, "userId"));
		if (refused != null) return says(refused);
		n.addProperty("noteStatus", "Reviewed");
		return says("success");
	}

	private Resp signVisitNote(Req r) {
		direct(r);
		JsonObject b = body(r);
		agency(str(b, "agencyId"));
		JsonObject u = one("users", "userId", str(b, "userId"));
		JsonObject n = one("visitNotes", "visitNoteId", str(b, "visitNoteId"));
		String refused = editRefused(n, str(b, "userId"));
		if (refused != null) return says(refused);
		if (!str(u, "pin").equals(str(b, "pin"))) return says("Error: Invalid PIN");
		if (!"Reviewed".equals(str(n, "noteStatus"))) return says("Error: Validate the note before signing it");
		n.addProperty("noteStatus", "Signed");
		n.addProperty("signedBy", name(u));
		n.addProperty("signDate", nz(str(b, "signDate")).isEmpty() ? LocalDate.now().format(MDY) : str(b, "signDate"));
		n.addProperty("_signIp", nz(str(b, "ipAddress")));
		return says("success");
	}

	private Resp unsignVisitNote(Req r) {
		direct(r);
		JsonObject b = body(r);
		agency(str(b, "agencyId"));
		JsonObject n = one("visitNotes", "visitNoteId", str(b, "visitNoteId"));
		if (n == null) return says("Error: Unknown visit note");
		if (!"Signed".equals(str(n, "noteStatus"))) return says("Error: The note is not signed");
		if (!str(n, "createdBy").equals(str(b, "userId"))) return says("Error: Only the signer can unsign this note");
		n.addProperty("noteStatus", "Reviewed");
		n.addProperty("signedBy", "null");
		n.addProperty("signDate", "");
		return says("success");
	}

	/** Why a user may not change a note, or null when they may. */
	private String editRefused(JsonObject note, String userId) {
		if (note == null) return "Error: Unknown visit note";
		if (!str(note, "createdBy").equals(userId)) return "Error: Only the author can change this note";
		if ("Signed".equals(str(note, "noteStatus"))) return "Error: A signed note cannot be changed";
		return null;
	}

	// ---- Comm notes and physician orders

	private Resp createCommNote(JsonObject b, boolean missedVisit) {
		agency(str(b, "agencyId"));
		JsonObject p = patientByIntake(str(b, "inTakeId"), str(b, "episodeId"));
		if (p == null || (b.has("patientId") && !str(p, "patientId").equals(str(b, "patientId")))) return says("Error: Unknown intake or episode");
		if (one("users", "userId", str(b, "createUserId")) == null) return says("Error: Unknown user");
		if (nz(str(b, "callDate")).isEmpty()) return says("Error: The call date is required");
		JsonObject n = b.deepCopy();
		n.addProperty("comNoteId", newId());
		n.addProperty("patientId", str(p, "patientId"));
		n.addProperty("isreasonOthers", missedVisit ? "0" : nz(str(b, "isReasonOthers")));
		n.addProperty("isreasonMissedVisit", missedVisit ? "1" : "0");
		list("commNotes").add(n);
		return missedVisit ? Resp.text(200, str(n, "comNoteId")) : says("success");
	}

	private JsonObject commNoteOut(JsonObject n) {
		JsonObject o = new JsonObject();
		o.addProperty("physician", physicianName(str(n, "actualPhysicianId")));
		for (String k : new String[]{"callDate", "callerPhone", "callerName", "discipline1Id", "othersText", "comments"})
			o.addProperty(k, nz(str(n, k)));
		o.addProperty("callTime", timePart(str(n, "callTime")));
		for (String k : new String[]{"isreasonChangePhys", "isreasonComplaint", "isreasonFallIncident", "isreasonInfectionControl", "isreasonMissedVisit", "isreasonOthers"})
			o.addProperty(k, str(n, k) == null ? "0" : str(n, k));
		return o;
	}

	private Resp createPhysicianOrder(Req r) {
		direct(r);
		JsonObject b = body(r);
		agency(str(b, "agencyId"));
		JsonObject p = patientByIntake(str(b, "inTakeId"), str(b, "episodeId"));
		if (p == null || !str(p, "patientId").equals(str(b, "patientId"))) return says("Error: Unknown intake or episode");
		if (one("physicians", "physicianId", str(b, "physicianId")) == null) return says("Error: Unknown physician");
		if (one("users", "userId", str(b, "createUser")) == null) return says("Error: Unknown user");
		if (nz(str(b, "orderDate")).isEmpty() || nz(str(b, "typeOfOrderText")).isEmpty()) return says("Error: The order date and type are required");
		JsonObject o = b.deepCopy();
		o.addProperty("orderId", newId());
		list("physicianOrders").add(o);
		return says("success");
	}

	/** typeOfOrder and typeOfOrderText are the type the user typed, physicianOrders the order itself, orderReadBack True/False. */
	private JsonObject orderOut(JsonObject o) {
		JsonObject x = new JsonObject();
		x.addProperty("physician", physicianName(str(o, "physicianId")));
		for (String k : new String[]{"disciplineId1", "reasons", "goal", "orderDate"}) x.addProperty(k, nz(str(o, k)));
		x.addProperty("orderTime", timePart(str(o, "orderTime")));
		x.addProperty("orderReadBack", "1".equals(str(o, "orderReadBack")) ? "True" : "False");
		x.addProperty("typeOfOrder", nz(str(o, "typeOfOrderText")));
		x.addProperty("typeOfOrderText", nz(str(o, "typeOfOrderText")));
		x.addProperty("physicianOrders", nz(str(o, "physicianOrders")));
		x.addProperty("intervention", nz(str(o, "intervention")));
		return x;
	}

	// ---- Documents and wound images

	/** Multipart "image". Answers plain text: the folder id, "-2" for a name already there, "-1" on error. */
	private Resp saveDocument(Req r) {
		direct(r);
		agency(r.query("agencyId"));
		String patientId = r.query("patientId"), folderId = r.query("folderId");
		String fileName = r.query("fileName") + ".jpg";
		byte[] image = r.files().get("image");
		if (patient(patientId) == null || one("users", "userId", r.query("userId")) == null || image == null || image.length == 0
				|| (!"0".equals(folderId) && one("documents", "folderId", folderId) == null)) return Resp.text(200, "-1");
		if (one("documents", "patientId", patientId, "fileName", fileName) != null) return Resp.text(200, "-2");
		if ("0".equals(folderId)) folderId = newId();
		JsonObject d = field("documentId", newId());
		d.addProperty("folderId", folderId);
		d.addProperty("patientId", patientId);
		d.addProperty("userId", r.query("userId"));
		d.addProperty("fileName", fileName);
		d.addProperty("createDate", LocalDate.now().format(MDY));
		list("documents").add(d);
		files.put("document/" + patientId + "/" + fileName, image);
		return Resp.text(200, folderId);
	}

	/** Multipart "image". Answers plain text: the wound note id (woundId "0" starts one), or Error. */
	private Resp saveWoundPicture(Req r) {
		direct(r);
		agency(r.query("agencyId"));
		String woundId = r.query("woundId"), patientId = r.query("patientId");
		byte[] image = r.files().get("image");
		JsonObject w = "0".equals(woundId) ? null : one("woundNotes", "woundNoteId", woundId, "patientId", patientId);
		if (patient(patientId) == null || one("users", "userId", r.query("userId")) == null || image == null || image.length == 0
				|| (w == null && !"0".equals(woundId))) return Resp.text(200, "Error");
		if (w == null) {
			w = field("woundNoteId", newId());
			w.addProperty("patientId", patientId);
			w.addProperty("userId", r.query("userId"));
			w.addProperty("visitDate", r.query("visitDate"));
			w.addProperty("visitPlanId", nz(r.query.get("visitPlanId")));
			w.addProperty("episodeId", nz(r.query.get("episodeId")));
			w.add("files", new JsonArray());
			list("woundNotes").add(w);
		}
		String stored = "wound" + str(w, "woundNoteId") + "_" + (w.getAsJsonArray("files").size() + 1) + ".jpg";
		w.getAsJsonArray("files").add(stored);
		files.put("wound/" + stored, image);
		return Resp.text(200, str(w, "woundNoteId"));
	}

	/** The upload screens read every reply body as an answer, so a refusal must say their failure text. */
	private static Resp refusedAs(Req r, Handler h, String failure) throws Exception {
		try {
			return h.run(r);
		} catch (Fail f) {
			return Resp.text(f.status, failure);
		}
	}

	// ---- Checks

	private JsonObject tokenUser(Req r) {
		String token = r.header("MobileWebserviceToken");
		JsonObject u = token == null ? null : one("users", "userToken", token);
		if (u == null) throw new Fail(401, "Error: Invalid token");
		return u;
	}

	/** A valid token, and the agency named in the path is the user's. */
	private JsonObject user(Req r, String agencyId) {
		JsonObject u = tokenUser(r);
		agency(agencyId);
		return u;
	}

	private void agency(String agencyId) {
		if (!str(agency, "agencyId").equals(agencyId)) throw new Fail(403, "Error: Invalid AgencyId");
	}

	/** Writes carry the agency's direct-access key in the agencyDirectAccess header. */
	private void direct(Req r) {
		if (!str(agency, "agencyDirectAccess").equals(r.header("agencyDirectAccess"))) throw new Fail(401, "Error: Invalid agency access");
	}

	// ---- State helpers

	private JsonArray list(String name) {
		JsonArray a = db.getAsJsonArray(name);
		if (a == null) db.add(name, a = new JsonArray());
		return a;
	}

	private List<JsonObject> all(String name) {
		List<JsonObject> objects = new ArrayList<>();
		for (JsonElement e : list(name)) objects.add(e.getAsJsonObject());
		return objects;
	}

	/** The objects of a list whose keys hold the given values (key, value, key, value...). */
	private List<JsonObject> where(String name, String... keyValues) {
		List<JsonObject> found = new ArrayList<>();
		next:
		for (JsonObject o : all(name)) {
			for (int i = 0; i < keyValues.length; i += 2)
				if (!keyValues[i + 1].equals(str(o, keyValues[i]))) continue next;
			found.add(o);
		}
		return found;
	}

	private JsonObject one(String name, String... keyValues) {
		for (String v : keyValues) if (v == null) return null;
		List<JsonObject> found = where(name, keyValues);
		return found.isEmpty() ? null : found.get(0);
	}

	private JsonObject patient(String patientId) {
		return one("patients", "patientId", patientId);
	}

	private JsonObject patientByIntake(String intakeId, String episodeId) {
		return one("patients", "intakeId", intakeId, "episodeId", episodeId);
	}

	private JsonObject template(String noteTemplateId) {
		return one("noteTypes", "noteTemplateId", noteTemplateId);
	}

	private String physicianName(String physicianId) {
		JsonObject doc = one("physicians", "physicianId", physicianId);
		return doc == null ? "" : "Dr. " + str(doc, "firstname") + " " + str(doc, "lastname");
	}

	/** A visit or posted visit with its patient's names, episode and intake. */
	private static JsonObject withPatient(JsonObject o, JsonObject p) {
		o.addProperty("patientFname", str(p, "fname"));
		o.addProperty("patientLname", str(p, "lname"));
		o.addProperty("patientMname", nz(str(p, "mname")));
		for (String k : new String[]{"episodeId", "episodeStart", "episodeEnd", "intakeId"}) o.addProperty(k, str(p, k));
		return o;
	}

	private String newId() {
		return String.valueOf(++lastId);
	}

	private Resp picture(String key) {
		byte[] image = files.get(key);
		if (image == null) files.put(key, image = StubServer.placeholderImage(key));
		return Resp.image(image);
	}

	private static byte[] upload(Req r, String part) {
		byte[] file = r.files().get(part);
		if (file == null || file.length == 0) throw new Fail(400, "Error: Missing file part " + part);
		return file;
	}

	private static JsonObject body(Req r) {
		JsonElement e = r.json();
		if (!e.isJsonObject()) throw new Fail(400, "Error: Body is not a JSON object");
		return e.getAsJsonObject();
	}

	/** {"<Endpoint>Result": value}, the shape of every JSON read. */
	private static Resp result(Req r, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(r.name() + "Result", value);
		return Resp.json(o.toString());
	}

	/** A JSON string answer such as "success". */
	private static Resp says(String text) {
		return Resp.json(new JsonPrimitive(text).toString());
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static String need(JsonObject o, String key) {
		if (o == null) throw new Fail(404, "Error: Not found");
		return str(o, key);
	}

	private static String name(JsonObject user) {
		return str(user, "firstname") + " " + str(user, "lastname");
	}

	private static boolean has(JsonArray a, String value) {
		return a != null && a.contains(new JsonPrimitive(value));
	}

	private static JsonObject field(String key, String value) {
		JsonObject o = new JsonObject();
		o.addProperty(key, value);
		return o;
	}

	private static JsonObject field(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}

	private static JsonObject row(String label, String value) {
		JsonObject o = field("eliglabel", label);
		o.addProperty("eligvalue", nz(value));
		return o;
	}

	/** A copy holding only the given keys that the object has. */
	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject c = new JsonObject();
		for (String k : keys) if (o.has(k)) c.add(k, o.get(k).deepCopy());
		return c;
	}

	/** A copy without the server's own keys (those starting with "_"). */
	private static JsonObject out(JsonObject o) {
		JsonObject c = new JsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet())
			if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue().deepCopy());
		return c;
	}

	private static JsonArray outAll(List<JsonObject> objects) {
		JsonArray a = new JsonArray();
		for (JsonObject o : objects) a.add(out(o));
		return a;
	}

	private static String stripExt(String fileName) {
		return fileName.replaceAll("(?i)(\\.(jpe?g|png))+$", "");
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm", Locale.US));
	}

	/** "MM/dd/yyyy hh:mm AM" (as the app sends call and order times) gives "hh:mm AM". */
	private static String timePart(String s) {
		return nz(s).replaceFirst("^\\d{1,2}/\\d{1,2}/\\d{4}\\s+", "");
	}

	/** A month-day-year date written with "/" or "_" (the app puts "_" in paths); months out of range roll over. */
	static LocalDate date(String s) {
		String[] p = nz(s).split("[/_]");
		if (p.length != 3) throw new Fail(400, "Error: Bad date " + s);
		try {
			return LocalDate.of(Integer.parseInt(p[2]), 1, 1).plusMonths(Integer.parseInt(p[0]) - 1).plusDays(Integer.parseInt(p[1]) - 1);
		} catch (RuntimeException e) {
			throw new Fail(400, "Error: Bad date " + s);
		}
	}

	private static LocalTime time(String s) {
		try {
			return LocalTime.parse(nz(s).replace('_', ':'), HM);
		} catch (RuntimeException e) {
			throw new Fail(400, "Error: Bad time " + s);
		}
	}

	/** Seed strings "today", "today+N", "today-N" become MM/dd/yyyy dates. */
	private static JsonElement resolveDates(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(resolveDates(en.getValue()));
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) a.set(i, resolveDates(a.get(i)));
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			Matcher m = TODAY.matcher(e.getAsString());
			if (m.matches())
				return new JsonPrimitive(LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""))).format(MDY));
		}
		return e;
	}
}
