package server;

class ClinicArea {
	static void register(StandInServer s) {
	}
}
