// Occasio.js: the script classes that the native side creates by name, and the call into the
// native bridges.

function OccasioValue(target, members) {
    for (var key in members) {
        target[key] = members[key];
    }
}

function Beacon(members) { OccasioValue(this, members); }
function Color(members) { OccasioValue(this, members); }
function Location(members) { OccasioValue(this, members); }
function Map(members) { OccasioValue(this, members); }
function Money(members) { OccasioValue(this, members); }
function TimeZone(members) { OccasioValue(this, members); }

var Occasio = {
    // Runs the native bridge registered under type (e.g. "http") with the given properties and
    // returns its result.
    bridge: function (type, properties) {
        return performNativeAction(type, properties);
    }
};
