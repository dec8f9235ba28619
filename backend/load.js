/*
 * Loads backend/sample-data.json into the running Parse Server over REST with the master key:
 * creates the schemas (classes the app writes, e.g. Feedback), creates the rows in file order
 * (resolving {"$ref": name} to a Pointer to the row with that "ref") and sets the config.
 */
var fs = require('fs');
var path = require('path');

var SERVER = 'http://127.0.0.1:1337/parse';
var HEADERS = {
    'X-Parse-Application-Id': 'bapsnityagaan',
    'X-Parse-Master-Key': 'bapsnityagaanMasterKey',
    'Content-Type': 'application/json'
};

async function call(method, route, body) {
    var res = await fetch(SERVER + route, {method: method, headers: HEADERS, body: JSON.stringify(body)});
    var json = await res.json();
    if (!res.ok) {
        throw new Error(method + ' ' + route + ' -> ' + res.status + ' ' + JSON.stringify(json));
    }
    return json;
}

async function main() {
    var doc = JSON.parse(fs.readFileSync(path.join(__dirname, 'sample-data.json'), 'utf8'));
    var refs = {};
    var resolve = function (key, value) {
        if (value && typeof value === 'object' && value.$ref) {
            if (!refs[value.$ref]) {
                throw new Error('unknown ref ' + value.$ref);
            }
            return refs[value.$ref];
        }
        return value;
    };
    for (var schema of doc.schemas) {
        await call('POST', '/schemas/' + schema.className, schema);
    }
    for (var row of doc.rows) {
        var data = JSON.parse(JSON.stringify(row.data), resolve);
        var created = await call('POST', '/classes/' + row.className, data);
        if (row.ref) {
            refs[row.ref] = {__type: 'Pointer', className: row.className, objectId: created.objectId};
        }
    }
    await call('PUT', '/config', {params: doc.config});
    console.log('loaded ' + doc.schemas.length + ' schemas, ' + doc.rows.length + ' rows and the config');
}

main().catch(function (err) {
    console.error(err.message);
    process.exit(1);
});
