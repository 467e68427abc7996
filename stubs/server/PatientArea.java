package server;

class PatientArea {
	static void register(StandInServer s) {
	}
}
